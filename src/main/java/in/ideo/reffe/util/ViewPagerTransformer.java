package in.ideo.reffe.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Moves, scales or fades the pages by their position: 0 is the page in view, -1 the one just
 * left of it and 1 the one just right of it.
 */
public class ViewPagerTransformer implements ViewPager.PageTransformer {

    public enum TransformType {
        /** pages turn about their vertical axis as they move */
        FLOW,
        /** the incoming page rises from behind: it fades and grows in place */
        DEPTH,
        /** pages shrink and fade as they leave the centre */
        ZOOM,
        /** the incoming page slides over the current one, which stays and fades */
        SLIDE_OVER
    }

    private final TransformType transformType;

    public ViewPagerTransformer(TransformType transformType) {
        this.transformType = transformType;
    }

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(Math.abs(position), 1f);
        float alpha = 1f, scale = 1f, translationX = 0f, rotationY = 0f;
        switch (transformType) {
            case FLOW:
                rotationY = -30f * Math.max(-1f, Math.min(position, 1f));
                break;
            case DEPTH:
                if (position > 0 && position < 1) {
                    alpha = 1f - position;
                    scale = 1f - 0.25f * position;
                    translationX = -page.getWidth() * position;
                }
                break;
            case ZOOM:
                scale = 1f - 0.15f * offset;
                alpha = 1f - 0.5f * offset;
                break;
            case SLIDE_OVER:
                if (position < 0 && position > -1) {
                    alpha = 1f + position;
                    translationX = -page.getWidth() * position;
                }
                break;
        }
        page.setAlpha(alpha);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setTranslationX(translationX);
        page.setRotationY(rotationY);
    }
}
