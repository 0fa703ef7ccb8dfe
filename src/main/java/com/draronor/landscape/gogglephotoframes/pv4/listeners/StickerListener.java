package com.draronor.landscape.gogglephotoframes.pv4.listeners;

/**
 * Implemented by the activity that hosts StickerGridFragment; path is the sticker's asset path.
 */
public interface StickerListener {
    /**
     * StickerActivity's implementation hands the path back to its caller and finishes.
     */
    void onStickerSelected(String path);
}
