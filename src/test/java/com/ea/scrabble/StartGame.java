/*
 * Launches the game through GameHost and prints the class of the resumed activity, then the view
 * tree under the content root, one view per line with its class and size.
 */
package com.ea.scrabble;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game under Robolectric as Android would and prints what is on its screen. Run it with
 * mvn -q test -Dtest=StartGame.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() {
        Activity activity = GameHost.launch().get();
        System.out.println("Resumed: " + activity.getClass().getName());
        print(activity.findViewById(android.R.id.content), "  ");
    }

    /**
     * Walks the tree depth-first, printing a view before its children and adding two spaces of
     * indent at each level.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
