package cn.melvera.xin;

/**
 * The styleable arrays that widget/ArrowPreference and widget/GuideView pass to
 * obtainStyledAttributes. They are the arrays aapt generates from res/values/attrs.xml; the
 * widgets read them by index, so attrs.xml keeps each array's attributes in that index order.
 */
public final class Styleable {

    private Styleable() {
    }

    public static final class ArrowPreferenceStyle {

        private ArrowPreferenceStyle() {
        }

        /** 0 hideArrow, 1 hideSeparateLine, 2 showRedBadge, 3 showSubSummary, 4 showSummary, 5 showSwitch, 6 titleText. */
        public static final int[] ArrowPreference = R.styleable.ArrowPreference;

        /** 0 guideTitle, 1 guideTitleColor, 2 guideTitleSize, 3 previewSrc, 4 subTitle, 5 subTitleColor, 6 subTitleSize. */
        public static final int[] GuideView = R.styleable.GuideView;
    }
}
