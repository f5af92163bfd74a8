// Stand-in for the outside game-services library: never signed in; sign-in fails.
package com.taltavik.riextensions.gameservices;

public class GameServices {
    public interface Listener {
        void onGameServicesEvent(GameServicesEvent event);
    }

    // 3: not connected.
    public static int connect() {
        return 3;
    }

    public static boolean isSignedIn() {
        return false;
    }

    public static void signIn() {
        throw new UnsupportedOperationException("No game services: not signed in");
    }

    public static void signOut() {
    }

    public static void showLeaderboards() {
    }

    public static void showAchievements() {
    }
}
