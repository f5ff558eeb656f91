/*
 * Holds two fixed, ordered tables of drawable resource ids, 40 frames each, for two frame
 * sequences, plus one shared mutable static setting that starts at 1. Everything is static, so
 * callers read the tables and the setting directly without creating an instance.
 */
package com.calratra.progression;

public class AppUtils {

	/**
	 * Not final, so any code can reassign it at runtime, and every later reader sees the new
	 * value.
	 */
	public  static int ANIMATION_INTERVAL = 1;
	
	/**
	 * Frames are in order, so index i holds frame i + 1: index 0 is loader1_frame_01 and index 39
	 * is loader1_frame_40, giving length 40. The final modifier fixes only the reference; a caller
	 * can still overwrite an element, and the change would be visible to every other reader.
	 */
	public static final int[] progress1 = {
		R.drawable.loader1_frame_01,
		R.drawable.loader1_frame_02,
		R.drawable.loader1_frame_03,
		R.drawable.loader1_frame_04,
		R.drawable.loader1_frame_05,
		R.drawable.loader1_frame_06,
		R.drawable.loader1_frame_07,
		R.drawable.loader1_frame_08,
		R.drawable.loader1_frame_09,
		R.drawable.loader1_frame_10,
		R.drawable.loader1_frame_11,
		R.drawable.loader1_frame_12,
		R.drawable.loader1_frame_13,
		R.drawable.loader1_frame_14,
		R.drawable.loader1_frame_15,
		R.drawable.loader1_frame_16,
		R.drawable.loader1_frame_17,
		R.drawable.loader1_frame_18,
		R.drawable.loader1_frame_19,
		R.drawable.loader1_frame_20,
		R.drawable.loader1_frame_21,
		R.drawable.loader1_frame_22,
		R.drawable.loader1_frame_23,
		R.drawable.loader1_frame_24,
		R.drawable.loader1_frame_25,
		R.drawable.loader1_frame_26,
		R.drawable.loader1_frame_27,
		R.drawable.loader1_frame_28,
		R.drawable.loader1_frame_29,
		R.drawable.loader1_frame_30,
		R.drawable.loader1_frame_31,
		R.drawable.loader1_frame_32,
		R.drawable.loader1_frame_33,
		R.drawable.loader1_frame_34,
		R.drawable.loader1_frame_35,
		R.drawable.loader1_frame_36,
		R.drawable.loader1_frame_37,
		R.drawable.loader1_frame_38,
		R.drawable.loader1_frame_39,
		R.drawable.loader1_frame_40,
	};

	/**
	 * Same layout as progress1, with index 0 as loader2_frame_01 through index 39 as
	 * loader2_frame_40, and the same rule that elements stay writable.
	 */
	public static final int[] progress2 = {
		R.drawable.loader2_frame_01,
		R.drawable.loader2_frame_02,
		R.drawable.loader2_frame_03,
		R.drawable.loader2_frame_04,
		R.drawable.loader2_frame_05,
		R.drawable.loader2_frame_06,
		R.drawable.loader2_frame_07,
		R.drawable.loader2_frame_08,
		R.drawable.loader2_frame_09,
		R.drawable.loader2_frame_10,
		R.drawable.loader2_frame_11,
		R.drawable.loader2_frame_12,
		R.drawable.loader2_frame_13,
		R.drawable.loader2_frame_14,
		R.drawable.loader2_frame_15,
		R.drawable.loader2_frame_16,
		R.drawable.loader2_frame_17,
		R.drawable.loader2_frame_18,
		R.drawable.loader2_frame_19,
		R.drawable.loader2_frame_20,
		R.drawable.loader2_frame_21,
		R.drawable.loader2_frame_22,
		R.drawable.loader2_frame_23,
		R.drawable.loader2_frame_24,
		R.drawable.loader2_frame_25,
		R.drawable.loader2_frame_26,
		R.drawable.loader2_frame_27,
		R.drawable.loader2_frame_28,
		R.drawable.loader2_frame_29,
		R.drawable.loader2_frame_30,
		R.drawable.loader2_frame_31,
		R.drawable.loader2_frame_32,
		R.drawable.loader2_frame_33,
		R.drawable.loader2_frame_34,
		R.drawable.loader2_frame_35,
		R.drawable.loader2_frame_36,
		R.drawable.loader2_frame_37,
		R.drawable.loader2_frame_38,
		R.drawable.loader2_frame_39,
		R.drawable.loader2_frame_40,
	};

}
