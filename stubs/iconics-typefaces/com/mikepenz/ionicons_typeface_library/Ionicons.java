/*
 * Stand-in for the Ionicons icon font of the iconics library, whose package no registry serves. Not
 * the library's class: an ITypeface over the font file in src/main/assets/fonts/ionicons-v2.0.1.ttf
 * (Ionicons 2.0.1, from the npm package ionicons@2.0.1), with just the icons the app draws. The
 * code points are those of the font's own stylesheet.
 */
package com.mikepenz.ionicons_typeface_library;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;

public class Ionicons implements ITypeface {
    private static final String TTF_FILE = "fonts/ionicons-v2.0.1.ttf";
    private static Typeface typeface;
    private static HashMap<String, Character> chars;

    @Override
    public IIcon getIcon(String key) {
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        if (chars == null) {
            HashMap<String, Character> map = new HashMap<>();
            for (Icon icon : Icon.values()) {
                map.put(icon.name(), icon.character);
            }
            chars = map;
        }
        return chars;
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
        return Icon.values().length;
    }

    @Override
    public Collection<String> getIcons() {
        return getCharacters().keySet();
    }

    @Override
    public String getAuthor() {
        return "Ben Sperry";
    }

    @Override
    public String getUrl() {
        return "https://ionicons.com";
    }

    @Override
    public String getDescription() {
        return "Ionicons icon font";
    }

    @Override
    public String getLicense() {
        return "MIT License";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    @Override
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), TTF_FILE);
        }
        return typeface;
    }

    public enum Icon implements IIcon {
        ion_android_chat('\uf2d4'),
        ion_ios_people('\uf47c'),
        ion_ios_photos('\uf482');

        final char character;
        private static ITypeface typefaceHolder;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public String getFormattedName() {
            return "{" + name() + "}";
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public ITypeface getTypeface() {
            if (typefaceHolder == null) {
                typefaceHolder = new Ionicons();
            }
            return typefaceHolder;
        }
    }
}
