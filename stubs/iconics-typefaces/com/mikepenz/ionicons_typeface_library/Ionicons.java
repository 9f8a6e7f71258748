/*
 * Stand-in for the mikepenz Ionicons typeface of Android-Iconics (com.mikepenz:ionicons-typeface), which no
 * registry serves at a version that fits iconics 3.2.5. It names only the icons the app uses and
 * draws each as a plain symbol of the system font, since the icon font itself is not shipped.
 */
package com.mikepenz.ionicons_typeface_library;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class Ionicons implements ITypeface {
    private static final String MAPPING_PREFIX = "ion";

    @Override
    public IIcon getIcon(String key) {
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        HashMap<String, Character> characters = new HashMap<>();
        for (Icon icon : Icon.values()) {
            characters.put(icon.name(), icon.character);
        }
        return characters;
    }

    @Override
    public String getMappingPrefix() {
        return MAPPING_PREFIX;
    }

    @Override
    public String getFontName() {
        return "Ionicons";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public int getIconCount() {
        return Icon.values().length;
    }

    @Override
    public Collection<String> getIcons() {
        Collection<String> icons = new ArrayList<>();
        for (Icon icon : Icon.values()) {
            icons.add(icon.name());
        }
        return icons;
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public String getUrl() {
        return "http://ionicons.com/";
    }

    @Override
    public String getDescription() {
        return "Ionicons icons used by the app (stand-in)";
    }

    @Override
    public String getLicense() {
        return "";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    @Override
    public Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public enum Icon implements IIcon {
        ion_android_chat('\u2709'),
        ion_ios_people('\u263A'),
        ion_ios_photos('\u25A3');

        private static ITypeface typeface;
        final char character;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public String getFormattedName() {
            return "{" + name() + "}";
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public ITypeface getTypeface() {
            if (typeface == null) {
                typeface = new Ionicons();
            }
            return typeface;
        }
    }
}
