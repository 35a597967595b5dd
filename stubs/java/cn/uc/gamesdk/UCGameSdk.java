/*
 * Stand-in for the UC game SDK (a sign-in and billing service). It delivers each result to the
 * registered receivers by calling their @Subscribe(event = N) methods (private ones too) on the
 * main looper: init -> 1 (2 when the game id is missing), login -> 4 with a sid of its own,
 * logout -> 13, exit -> 15, pay -> 8 (the user left the pay page: nothing is paid). Only a
 * test's own call to paySucceeded() delivers 7. Submitted role data is kept in ROLE_DATA and pay
 * requests in PAYS; reset() clears them and the receivers.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class UCGameSdk {
    public static final List<SDKParams> ROLE_DATA = new CopyOnWriteArrayList<>();
    public static final List<SDKParams> PAYS = new CopyOnWriteArrayList<>();

    private static final UCGameSdk INSTANCE = new UCGameSdk();
    private static final List<SDKEventReceiver> RECEIVERS = new CopyOnWriteArrayList<>();
    private static final AtomicInteger SID_SEQ = new AtomicInteger();

    public static UCGameSdk defaultSdk() {
        return INSTANCE;
    }

    public static void reset() {
        RECEIVERS.clear();
        ROLE_DATA.clear();
        PAYS.clear();
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!RECEIVERS.contains(receiver)) {
            RECEIVERS.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        RECEIVERS.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) {
        Object gameParams = params.get("gameParams");
        if (gameParams instanceof ParamInfo && ((ParamInfo) gameParams).getGameId() > 0) {
            post(1);
        } else {
            post(2, "gameId missing");
        }
    }

    public void login(Activity activity, SDKParams params) {
        post(4, "ucsid" + System.currentTimeMillis() + "x" + SID_SEQ.incrementAndGet());
    }

    public void logout(Activity activity, SDKParams params) {
        post(13);
    }

    public void exit(Activity activity, SDKParams params) {
        post(15);
    }

    public void pay(Activity activity, SDKParams params) {
        PAYS.add(params);
        post(8, order(params));
    }

    /** The user completes payment of the last order (tests only). */
    public void paySucceeded() {
        post(7, order(PAYS.get(PAYS.size() - 1)));
    }

    public void submitRoleData(Activity activity, SDKParams params) {
        ROLE_DATA.add(params);
    }

    private static OrderInfo order(SDKParams params) {
        return new OrderInfo(String.valueOf(params.get("cpOrderId")), String.valueOf(params.get("amount")));
    }

    private static void post(final int event, final Object... args) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SDKEventReceiver receiver : RECEIVERS) {
                    deliver(receiver, event, args);
                }
            }
        });
    }

    private static void deliver(SDKEventReceiver receiver, int event, Object[] args) {
        for (Class<?> c = receiver.getClass(); c != SDKEventReceiver.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscribe subscribe = m.getAnnotation(Subscribe.class);
                if (subscribe == null || subscribe.event() != event) {
                    continue;
                }
                m.setAccessible(true);
                try {
                    m.invoke(receiver, m.getParameterTypes().length == 0 ? new Object[0] : args);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
