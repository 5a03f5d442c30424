package com.drataza.lvmediaplayer;

import com.drataza.RendererDeletedListener;

// Detaches the player from the GL view whose renderer is being deleted
final class SurfaceCallback implements RendererDeletedListener {

	final LVMediaPlayer player;

	SurfaceCallback(LVMediaPlayer player) {
		this.player = player;
	}

	@Override
	public final void onRendererDeleted() {
		LVMediaPlayer.attachVideoView(player, null, LVMediaPlayer.CODECS_TYPE_HW_MC_TU);
	}
}
