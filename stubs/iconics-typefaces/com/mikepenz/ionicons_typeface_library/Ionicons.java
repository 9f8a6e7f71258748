/*
 * Stand-in for com.mikepenz:ionicons-typeface (the Iconics typeface of Ionicons 2.0.1), which no
 * package registry serves. Not the real library: an Iconics ITypeface with prefix "ion" over the
 * Ionicons 2.0.1 font (MIT, from the npm package ionicons@2.0.1, kept as
 * src/main/assets/fonts/ionicons-v2.0.1.ttf; licence in LICENSE-ionicons-font beside this tree).
 * Its Icon enum holds only the icons the app names; each code point is the font's own, as the
 * package's css/ionicons.css gives it.
 */
package com.mikepenz.ionicons_typeface_library;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

public class Ionicons implements ITypeface {
    private static final String TTF_FILE = "fonts/ionicons-v2.0.1.ttf";
    private static Typeface typeface = null;
    private static HashMap<String, Character> mChars;

    @Override
    public IIcon getIcon(String key) {
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        if (mChars == null) {
            HashMap<String, Character> chars = new HashMap<>();
            for (Icon v : Icon.values()) {
                chars.put(v.name(), v.character);
            }
            mChars = chars;
        }
        return mChars;
    }

    @Override
    public String getMappingPrefix() {
        return "ion";
    }

    @Override
    public String getFontName() {
        return "Ionicons";
    }

    @Override
    public String getVersion() {
        return "2.0.1";
    }

    @Override
    public int getIconCount() {
        return getCharacters().size();
    }

    @Override
    public Collection<String> getIcons() {
        Collection<String> icons = new LinkedList<>();
        for (Icon value : Icon.values()) {
            icons.add(value.name());
        }
        return icons;
    }

    @Override
    public String getAuthor() {
        return "Ben Sperry";
    }

    @Override
    public String getUrl() {
        return "http://ionicons.com/";
    }

    @Override
    public String getDescription() {
        return "The premium icon font for Ionic Framework.";
    }

    @Override
    public String getLicense() {
        return "MIT Licensed";
    }

    @Override
    public String getLicenseUrl() {
        return "https://github.com/driftyco/ionicons/blob/master/LICENSE";
    }

    @Override
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), TTF_FILE);
            } catch (Exception e) {
                return null;
            }
        }
        return typeface;
    }

    public enum Icon implements IIcon {
        ion_android_chat('\uf2d4'),
        ion_ios_people('\uf47c'),
        ion_ios_photos('\uf482');

        char character;

        Icon(char character) {
            this.character = character;
        }

        public String getFormattedName() {
            return "{" + name() + "}";
        }

        public char getCharacter() {
            return character;
        }

        public String getName() {
            return name();
        }

        // remember the typeface so we can use it later
        private static ITypeface typeface;

        public ITypeface getTypeface() {
            if (typeface == null) {
                typeface = new Ionicons();
            }
            return typeface;
        }
    }
}
