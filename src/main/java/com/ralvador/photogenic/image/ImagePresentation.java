/*
 * Contract for showing an ImagePresentFragment as a gallery and for closing it, where closing
 * reports a boolean.
 */
package com.ralvador.photogenic.image;

import com.ralvador.photogenic.fragment.ImagePresentFragment;

public interface ImagePresentation {
        void openGalleryPresentation(ImagePresentFragment imagePresentFragment);
        boolean closeGalleryPresentation();
}
