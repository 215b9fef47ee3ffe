/*
 * Launches MainActivity under Robolectric and prints its view tree, from the content root down, to
 * standard output as one line per view, each child indented four spaces deeper than its parent.
 */
package com.dratalio.USBDetector;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start: Robolectric, the host, launches MainActivity as the launcher would, and the main
// screen is printed. Its name keeps it out of the plain test run.
@RunWith(RobolectricTestRunner.class)
public final class Start {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        // A view without an id skips the id part, and one with an id shows it as eight hex digits
        // plus its resource entry name.
        if (view.getId() != View.NO_ID) {
            line += String.format(" id=0x%08x (%s)", view.getId(), view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            line += " text=\"" + ((TextView) view).getText() + "\"";
        }
        // A checkable text view such as a radio gets both its text and its checked state on the
        // same line.
        if (view instanceof Checkable) {
            line += " checked=" + ((Checkable) view).isChecked();
        }
        System.out.println(line);
        // Recursion is depth-first and prints each parent before its children, in child order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "    ");
            }
        }
    }
}
