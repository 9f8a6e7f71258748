/*
 * Stand-in for the Ionicons icon font of the iconics library, whose package no registry serves. Not
 * the library's class: an ITypeface over the font file in src/main/assets/fonts/ionicons-v2.0.1.ttf
 * (Ionicons 2.0.1, from the npm package ionicons@2.0.1), with just the icons the app draws. The
 * code points are those of the font's own stylesheet.
 */
package com.mikepenz.ionicons_typeface_library;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import iconfont.IconFont;

public class Ionicons extends IconFont<Ionicons.Icon> {

    public Ionicons() {
        super(Icon.class, "fonts/ionicons-v2.0.1.ttf", "ion", "Ionicons", "2.0.1", "Ben Sperry",
                "https://ionicons.com", "MIT License");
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
