/*
 * Static game data and helpers: UI strings read by index through getText, level tables built on
 * demand by getLevelData, integer sine and cosine for any angle from one 0–90 degree table, and
 * single-record persistence in a named record store. The only state kept between calls is the two
 * public level bytes.
 */
import javax.microedition.rms.RecordStore;

public final class GameData {

	/**
	 * Public and non-final, so other code can change them; getLevelData itself only builds tables
	 * for levels 1 to 3.
	 */
	public static byte lastLevel = 3;
	public static byte firstLevel = 1;

	public static final byte[] menuItems = { 0, 1, 2, 3, 4, 5 };

	/**
	 * No bounds check: an index outside texts throws ArrayIndexOutOfBoundsException.
	 */
	public static final String getText(int index) {
		return texts[index];
	}

	/* sine of an angle in degrees, scaled by 10000 */
	public static final short sin(int deg) {
		// Only angles above 360 are reduced, so 360 itself reaches the last branch and reads
		// sineTable[0], which is 0.
		if (deg > 360) {
			deg %= 360;
		}
		if (deg < 180) {
			if (deg < 90) {
				return sineTable[deg];
			} else {
				return sineTable[180 - deg];
			}
		} else {
			if (deg < 270) {
				// The third quadrant mirrors the first with a sign flip, e.g. sin(200) gives
				// -sineTable[20] = -3420.
				return (short) -sineTable[deg - 180];
			} else {
				return (short) -sineTable[360 - deg];
			}
		}
	}

	/* cosine of an angle in degrees, scaled by 10000 */
	public static final short cos(int deg) {
		if (deg > 360) {
			deg %= 360;
		}
		if (deg < 180) {
			if (deg < 90) {
				return sineTable[90 - deg];
			} else {
				return (short) -sineTable[deg - 90];
			}
		} else {
			if (deg < 270) {
				return (short) -sineTable[270 - deg];
			} else {
				return sineTable[deg - 270];
			}
		}
	}

	/**
	 * Reads or writes record 1 of the named store. Returns data only on a successful read;
	 * writes, empty stores and any failure return null.
	 */
	public static final byte[] accessRecord(boolean read, byte[] data, String name) {
		byte[] record = null;
		// Writing null returns at once, leaving the store untouched.
		if (data == null && !read) {
			return null;
		}
		if (!read) {
			try {
				// Deleting first makes the reopened store empty, so a write goes through
				// addRecord, whose first id in a new store is 1, the id a read asks for; a failed
				// delete is ignored.
				RecordStore.deleteRecordStore(name);
			} catch (Exception e) {
			}
		}
		RecordStore db = null;
		try {
			db = RecordStore.openRecordStore(name, true);
			// A read on an empty store leaves record null.
			if (db.getNumRecords() == 0) {
				if (!read) {
					db.addRecord(data, 0, data.length);
				}
			} else {
				if (read) {
					record = db.getRecord(1);
				} else {
					db.setRecord(1, data, 0, data.length);
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				// If opening failed, db is still null and the resulting exception here is
				// swallowed too.
				db.closeRecordStore();
			} catch (Exception e) {
			}
		}
		return record;
	}

	public static byte[][][] getLevelData(int level) {
		// Levels other than 1, 2 or 3 match no case and return null; each call builds new arrays.
		byte[][][] data = null;
		switch (level) {
		case 1:
			// Level 1 has 7 groups, level 2 has 8 and level 3 has 10; in every group row 0 holds
			// one value and each later row three or four.
			data = new byte[7][][];
			data[0] = new byte[][] { { 30 }, { 0, 20, -1 } };
			data[1] = new byte[][] { { 20 }, { 2, 2, 5 }, { 3, 2, 5 } };
			data[2] = new byte[][] { { 20 }, { 10, 1, 7 } };
			data[3] = new byte[][] { { 20 }, { 4, 1, 5 }, { 7, 1, 5 },
					{ 5, 1, 5, 5 }, { 6, 1, 5, 5 }, { 2, 1, 1, 7 },
					{ 3, 1, 1, 7 } };
			data[4] = new byte[][] { { 20 }, { 1, 30, -1 } };
			data[5] = new byte[][] { { 20 }, { 2, 2, 5 }, { 3, 2, 5 } };
			data[6] = new byte[][] { { 20 }, { 21, 1, 7 } };
			break;
		case 2:
			data = new byte[8][][];
			data[0] = new byte[][] { { 30 }, { 0, 20, -1 } };
			data[1] = new byte[][] { { 20 }, { 2, 3, 1 }, { 3, 3, 5 } };
			data[2] = new byte[][] { { 20 }, { 10, 1, 7 } };
			data[3] = new byte[][] { { 20 }, { 9, 5, 1 }, { 8, 5, 1, 2 } };
			data[4] = new byte[][] { { 20 }, { 10, 1, 7 } };
			data[5] = new byte[][] { { 20 }, { 0, 20, -1 } };
			data[6] = new byte[][] { { 20 }, { 10, 1, 7 } };
			data[7] = new byte[][] { { 50 }, { 23, 1, 13 } };
			break;
		case 3:
			data = new byte[10][][];
			data[0] = new byte[][] { { 30 }, { 8, 5, 1 }, { 9, 5, 1, 4 } };
			data[1] = new byte[][] { { 10 }, { 6, 1, 5 }, { 4, 1, 5 },
					{ 2, 1, 1, 3 } };
			data[2] = new byte[][] { { 10 }, { 5, 1, 1 }, { 7, 1, 1 } };
			data[3] = new byte[][] { { 10 }, { 0, 20, -1 } };
			data[4] = new byte[][] { { 20 }, { 10, 1, 7 } };
			data[5] = new byte[][] { { 20 }, { 1, 10, -1 } };
			data[6] = new byte[][] { { 20 }, { 10, 1, 7 } };
			data[7] = new byte[][] { { 20 }, { 2, 2, 1 }, { 3, 2, 5 } };
			data[8] = new byte[][] { { 20 }, { 0, 20, -1 } };
			data[9] = new byte[][] { { 50 }, { 23, 1, 7 } };
			break;
		}
		return data;
	}

	private static final String[] texts = { "新游戏", "继续游戏", "排行榜", "游戏设置",
			"帮助说明", "退出", "", "游戏说明：\n在我们这个地球上的某个国家，社会治安逐渐的走向混乱。正在政府束手无策的时候，有个消息传来：“有个不明身份的男子，只身击垮了市郊的一个黑帮，黑帮首领当场毙命。目击者只见到这个男子是个彪形大汉。”这个神秘男子到底是谁？这个男子究竟为什么要这么做？让我们在游戏中一探究竟吧！\n\n游戏规则：游戏设计有3关，每关都有BOSS，3个关底都打通，则游戏通关，取得胜利。如果玩家在游戏的过程中，没有血了，则游戏失败，退出游戏，要想通关，需要重新开始，加油啊！\n\n操作说明：\n手机键2上8下4左6右9放保险\n左软键：返回主菜单/退出\n右软键：暂停/继续", "七种武器之拳头", "使用规则", "操作方法",
			"按任意键继续", "......1游戏简介具体内容", "......2使用规则具体内容",
			"......3操作方法具体内容", "通关", "返回", "声音", "请稍候...", "确定", "胜利",
			"请输入姓名", "难度", "易", "难", "开", "关", "", "" };

	/**
	 * Entry i is sin(i degrees) scaled by 10000 for i from 0 to 90, e.g. index 30 holds 5000 and
	 * index 90 holds 10000.
	 */
	private static final short[] sineTable = { 0, 175, 349, 524, 698, 872,
			1045, 1219, 1392, 1564, 1736, 1908, 2079, 2249, 2419, 2588, 2756,
			2924, 3090, 3255, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540,
			4695, 4848, 5000, 5150, 5299, 5446, 5592, 5736, 5878, 6018, 6156,
			6293, 6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314, 7431, 7547,
			7660, 7771, 7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572, 8660,
			8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272, 9336, 9397, 9455,
			9511, 9563, 9612, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9902,
			9925, 9945, 9962, 9976, 9986, 9994, 9998, 10000, };

}
