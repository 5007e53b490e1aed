/*
 * Keeps fifty party slots indexed by save number. load reads "number+date+memo+members" lines from
 * save.dat in the app's files directory through parseLine, and save writes serializeAll's text
 * back over that file. loadFromJson fills the slots from a JSON array instead. getSlot hands out
 * clones, while setSlot stores the given party as it is.
 */
package jp.ne.valrevex.android.game.sorairo_garden.party;

import app.game.view.AppRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartySaveManager {
	
	/**
	 * A slot number is the array index; null marks an empty slot.
	 */
	private Party[] slots;

	public PartySaveManager() {
		slots = new Party[50];
	}
	
	/**
	 * An index outside 0 to 49 throws ArrayIndexOutOfBoundsException. Callers get a clone, so
	 * changing it leaves the stored party alone.
	 */
	public Party getSlot(int index) {
		if (slots[index] == null) {
			return null;
		}
		return slots[index].clone();
	}

	/**
	 * One line per filled slot in ascending slot order; with no filled slots the result is "".
	 */
	public String serializeAll() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				continue;
			}
			builder.append(i);
			builder.append('+');
			builder.append(slots[i].getSaveDate());
			builder.append('+');
			builder.append(slots[i].getMemo());
			builder.append('+');
			builder.append(slots[i].encodeMembers());
			builder.append("\n");
		}
		return builder.toString();
	}

	/**
	 * Slots missing from the file keep their current contents, since nothing is cleared first.
	 * Returns false when the file is missing or reading fails, and slots parsed before the failure
	 * stay set.
	 */
	public boolean load() {
		BufferedReader buff = null;
		try {
			buff = new BufferedReader(new FileReader(new File(AppRegistry.getAppHost().getActivity().getFilesDir(), "save.dat")));
			for (;;) {
				String line = buff.readLine();
				if (line == null) {
					break;
				}
				if (0 == line.length() || line.charAt(0) == '#') {
					// 空行またはコメント
					continue;
				}
				// A line that fails to parse is skipped, so the lines after it still load.
				try {
					parseLine(line);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (buff != null) {
				try {
					buff.close();
				} catch (Exception ignore) {
				}
			}
		}
		return true;
	}

	/**
	 * The whole file is rewritten; an exception leaves isSuccess false.
	 */
	public boolean save() {
		PrintWriter dataWriter = null;
		boolean isSuccess = false;
		try {
			dataWriter = new PrintWriter(new FileWriter(new File(AppRegistry.getAppHost().getActivity().getFilesDir(), "save.dat")));
			String text = serializeAll();
			dataWriter.print(text);
			// PrintWriter keeps write errors to itself; checkError flushes and reports them.
			isSuccess = !dataWriter.checkError();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// リソースを解放
			if (dataWriter != null) {
				try {
					dataWriter.close();
				} catch (Exception ignore) {
					// 握りつぶし
				}
			}
		}
		return isSuccess;
	}

	/**
	 * Stores the reference itself; passing null empties the slot.
	 */
	public void setSlot(int index, Party party) {
		slots[index] = party;
	}
	
	/**
	 * 行の形式は「パーティ番号+保存日+メモ+パーティメンバー」
	 * @param line
	 */
	public void parseLine(String line) {
		// The text is read in groups of four fields, so "3+date+memo+a:b" fills slot 3. A number
		// outside 0 to 49 stops the loop, and a short trailing group throws an index exception
		// that load catches.
		String[] array = line.split("\\+");
		for(int i = 0; i < array.length; i += 4) {
			int number = Integer.parseInt(array[i]);
			if(number < 0 || 50 <= number) {
				break;
			}
			slots[number] = new Party(true, array[i + 1], array[i + 2], array[i + 3]);
		}
	}
	
	/**
	 * Each element is handled on its own. A missing key, a wrong type or an out-of-range
	 * save_number skips only that element, silently.
	 */
	public void loadFromJson(JSONArray jsonArray) {
		int count = jsonArray.length();
		for(int i = 0; i < count; i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				
				int number = jsonObject.getInt("save_number");
				String date= jsonObject.getString("save_date");
				String memo= jsonObject.getString("party_memo");
				String members = jsonObject.getString("party");
				
				slots[number] = new Party(true, date, memo, members);
			} catch (Exception e) {
				// 握り潰し
			}
		}
	}

}
