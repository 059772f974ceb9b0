// Stand-in for the maker's translation library (com.mr2app.multilan), which no registry serves.
// Language 1 is the app's own (Persian); another language looks texts up in the dictionary asset
// lang/<language>.json, and a text without an entry stays as it is.
package com.mr2app.multilan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class Translator {
    private JSONObject dictionary = new JSONObject();

    public Translator(Context context, int language) {
        if (language == 1)
            return;
        try (InputStream in = context.getAssets().open("lang/" + language + ".json")) {
            dictionary = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String translate(String text) {
        return dictionary.optString(text, text);
    }

    /** Translates the text of every TextView under root. */
    public void translateViews(View root) {
        if (root instanceof TextView) {
            TextView textView = (TextView) root;
            textView.setText(translate(textView.getText().toString()));
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++)
                translateViews(group.getChildAt(i));
        }
    }
}
