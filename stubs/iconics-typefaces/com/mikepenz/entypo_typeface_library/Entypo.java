/*
 * Stand-in for the Entypo icon font of the iconics library, whose package no registry serves. Not
 * the library's class: an ITypeface over the font file in src/main/assets/fonts/entypo.ttf (Entypo,
 * a copy of Debian's fonts-entypo), with just the icons the app draws. That font places its icons
 * on Unicode symbols; each icon here takes the nearest of them in the Basic Multilingual Plane,
 * since an icon is one char.
 */
package com.mikepenz.entypo_typeface_library;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import iconfont.IconFont;

public class Entypo extends IconFont<Entypo.Icon> {

    public Entypo() {
        super(Icon.class, "fonts/entypo.ttf", "ent", "Entypo", "3.0.0", "Daniel Bruce",
                "http://www.entypo.com", "SIL Open Font License");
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
