/*
 * Stand-in for FMOD's native library: empty, so that System.loadLibrary("fmod") succeeds.
 */
