/*
 * Stand-in for the Entypo icon font of the iconics library, whose package no registry serves. Not
 * the library's class: an ITypeface over the font file in src/main/assets/fonts/entypo.ttf (Entypo,
 * a copy of Debian's fonts-entypo), with just the icons the app draws. That font places its icons
 * on Unicode symbols; each icon here takes the nearest of them in the Basic Multilingual Plane,
 * since an icon is one char.
 */
package com.mikepenz.entypo_typeface_library;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;

public class Entypo implements ITypeface {
    private static final String TTF_FILE = "fonts/entypo.ttf";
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
        return "ent";
    }

    @Override
    public String getFontName() {
        return "Entypo";
    }

    @Override
    public String getVersion() {
        return "3.0.0";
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
        return "Daniel Bruce";
    }

    @Override
    public String getUrl() {
        return "http://www.entypo.com";
    }

    @Override
    public String getDescription() {
        return "Entypo icon font";
    }

    @Override
    public String getLicense() {
        return "SIL Open Font License";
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
        ent_edit('\u270e'),
        ent_folder_images('\u2605'),
        ent_folder_video('\u25b6'),
        ent_thumbs_up('\u2665'),
        ent_upload('\u2b06');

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
                typefaceHolder = new Entypo();
            }
            return typefaceHolder;
        }
    }
}
