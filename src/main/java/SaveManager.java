/*
 * Persists game state to three record stores, each holding one record with ID 1. GAMEDATA stores
 * fields gathered from several classes, GAMEPHOTO stores photo pixels, and GAMEHISTORY stores up
 * to five history entries. Each save opens its store, creating it with a one-byte placeholder if
 * absent, serializes into a byte array and overwrites record 1. Each load reads the fields back in
 * the same order. Errors are printed or ignored, and the store is closed.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveManager {
	/**
	 * Set by loadGame; true only when GAMEDATA was read through to the end.
	 */
	public static boolean gameDataLoaded = false;
	/**
	 * Receives the position and stats read by loadGame, and is written in their place when no pet
	 * exists.
	 */
	public static PetActor defaultState = new PetActor();
	public static Vector historyRecords = new Vector();

	public static final void saveGame() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("GAMEDATA", false);
		} catch (Exception e) {

		}
		if (recordStore == null) {
			try {
				recordStore = RecordStore.openRecordStore("GAMEDATA", true);
				// The first record added to a new store gets ID 1, so the setRecord(1) below has a
				// target.
				recordStore.addRecord(new byte[] { 0 }, 0, 1);
			} catch (Exception e) {

			}
		}
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(
					byteArrayOutputStream);
			// Field order here must match loadGame exactly; adding, removing or reordering a field
			// misreads saves written before.
			dataOutputStream.writeUTF(PetGameCanvas.petName == null ? ""
					: PetGameCanvas.petName);
			dataOutputStream.writeInt(PetGameCanvas.sceneIndex);
			dataOutputStream.writeLong(TrialTimer.elapsedTime);
			dataOutputStream.writeLong(TrialTimer.playTime);
			dataOutputStream.writeInt(TrialTimer.phase);
			dataOutputStream.writeInt(TrialTimer.playLevel);
			dataOutputStream.writeBoolean(PetGameCanvas.ageFlag);
			dataOutputStream.writeBoolean(TrialTimer.enabled);
			// Both branches write the same fields, so the record layout does not depend on whether
			// a pet exists.
			if (PetGameCanvas.currentPet != null) {
				dataOutputStream.writeLong(PetActor.score);
				dataOutputStream.writeInt(PetGameCanvas.currentPet.posX);
				dataOutputStream.writeInt(PetGameCanvas.currentPet.posY);
				for (int i = 0; i < 7; i++)
					dataOutputStream.writeInt(PetGameCanvas.currentPet.stats[i]);

			} else {
				dataOutputStream.writeLong(PetActor.score);
				dataOutputStream.writeInt(defaultState.posX);
				dataOutputStream.writeInt(defaultState.posY);
				for (int i = 0; i < 7; i++)
					dataOutputStream.writeInt(defaultState.stats[i]);

			}
			dataOutputStream.writeLong(TrialTimer.startTime);
			dataOutputStream.writeBoolean(PetGameCanvas.purchased);
			// The lengths of these arrays fix the record size, so changing either length changes
			// the layout.
			for (int i = 0; i < AchievementLog.unlocked.length; i++)
				dataOutputStream.writeBoolean(AchievementLog.unlocked[i]);

			for (int i = 0; i < AchievementLog.unlockTimes.length; i++) {
				// A missing time is stored as 0.
				if (AchievementLog.unlockTimes[i] == null)
					dataOutputStream.writeLong(0L);
				else
					dataOutputStream.writeLong(AchievementLog.unlockTimes[i]
							.getTime().getTime());
			}

			for (int i = 0; i < MathQuizScreen.unlockedLevels.length; i++)
				dataOutputStream.writeInt(MathQuizScreen.unlockedLevels[i]);

			dataOutputStream.close();
			byte record[] = byteArrayOutputStream.toByteArray();
			recordStore.setRecord(1, record, 0, record.length);
			recordStore.closeRecordStore();
			byteArrayOutputStream.close();
		} catch (Exception e) {

			e.printStackTrace();
			// On failure record 1 keeps its old contents; close also swallows the error when the
			// store was never opened.
			close(recordStore);
		}
	}

	public static final void loadGame() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("GAMEDATA", false);
		} catch (Exception e) {

		}
		// No store means no save, so the start time is set to now for a fresh game.
		if (recordStore == null) {
			gameDataLoaded = false;
			TrialTimer.startTime = System.currentTimeMillis();
			return;
		}
		byte record[] = null;
		try {
			record = recordStore.getRecord(1);
			DataInputStream dataInputStream = new DataInputStream(
					new ByteArrayInputStream(record));
			PetGameCanvas.petName = dataInputStream.readUTF();
			PetGameCanvas.sceneIndex = dataInputStream.readInt();
			TrialTimer.elapsedTime = dataInputStream.readLong();
			TrialTimer.playTime = dataInputStream.readLong();
			TrialTimer.phase = dataInputStream.readInt();
			TrialTimer.playLevel = dataInputStream.readInt();
			PetGameCanvas.ageFlag = dataInputStream.readBoolean();
			TrialTimer.enabled = dataInputStream.readBoolean();
			PetActor.score = dataInputStream.readLong();
			// Saved position and stats go into defaultState, not into currentPet.
			defaultState.posX = dataInputStream.readInt();
			defaultState.posY = dataInputStream.readInt();
			for (int i = 0; i < 7; i++)
				defaultState.stats[i] = dataInputStream.readInt();

			TrialTimer.startTime = dataInputStream.readLong();
			PetGameCanvas.purchased = dataInputStream.readBoolean();
			for (int i = 0; i < AchievementLog.unlocked.length; i++)
				AchievementLog.unlocked[i] = dataInputStream.readBoolean();

			for (int i = 0; i < AchievementLog.unlockTimes.length; i++) {
				long millis = dataInputStream.readLong();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date(millis));
				// Every entry becomes a Calendar; a stored 0 becomes the epoch rather than null.
				AchievementLog.unlockTimes[i] = calendar;
			}

			for (int i = 0; i < MathQuizScreen.unlockedLevels.length; i++)
				MathQuizScreen.unlockedLevels[i] = dataInputStream.readInt();

			dataInputStream.close();
			recordStore.closeRecordStore();
		} catch (Exception e) {
			// A record that cannot be read whole is no save.
			close(recordStore);
			// Fields read before the failure keep their new values.
			gameDataLoaded = false;
			return;
		}
		gameDataLoaded = true;
	}

	public static final boolean loadGameAndCheck() {
		loadGame();
		return gameDataLoaded;
	}

	public static final void deleteAllRecords() {
		try {
			// Each delete is tried on its own, so a missing store does not stop the other;
			// GAMEHISTORY is kept.
			RecordStore.deleteRecordStore("GAMEDATA");
		} catch (RecordStoreException e) {

		}
		try {
			RecordStore.deleteRecordStore("GAMEPHOTO");
		} catch (RecordStoreException e) {

		}
	}

	private static void close(RecordStore recordStore) {
		try {
			recordStore.closeRecordStore();
		} catch (Exception e) {

		}
	}

	public static final void savePhotos() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("GAMEPHOTO", false);
		} catch (Exception e) {

		}
		if (recordStore == null) {
			try {
				recordStore = RecordStore.openRecordStore("GAMEPHOTO", true);
				recordStore.addRecord(new byte[] { 0 }, 0, 1);
			} catch (Exception e) {

			}
		}
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(
					byteArrayOutputStream);
			dataOutputStream.writeInt(PetGameCanvas.photoList.size());
			for (int i = 0; i < PetGameCanvas.photoList.size(); i++) {
				Image image = (Image) PetGameCanvas.photoList.elementAt(i);
				// Each photo is written as exactly 10000 ints, matching the 100 by 100 images
				// loadPhotos rebuilds, so the record takes 4 + 40000 bytes per photo: 120004 for
				// three.
				int pixels[] = new int[10000];
				image.getRGB(pixels, 0, image.getWidth(), 0, 0,
						image.getWidth(), image.getHeight());
				for (int j = 0; j < pixels.length; j++)
					dataOutputStream.writeInt(pixels[j]);

			}

			dataOutputStream.close();
			byte record[] = byteArrayOutputStream.toByteArray();
			recordStore.setRecord(1, record, 0, record.length);
			recordStore.closeRecordStore();
			byteArrayOutputStream.close();
		} catch (Exception e) {

			e.printStackTrace();
			close(recordStore);
		}
	}

	public static final void loadPhotos() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("GAMEPHOTO", false);
		} catch (Exception e) {

		}
		if (recordStore == null)
			return;
		byte record[] = null;
		try {
			record = recordStore.getRecord(1);
			DataInputStream dataInputStream = new DataInputStream(
					new ByteArrayInputStream(record));
			int count = dataInputStream.readInt();
			// The list is cleared only after the count is read, and photos are added as they are
			// read, so a failure midway leaves the photos read so far.
			if (PetGameCanvas.photoList.size() != 0)
				PetGameCanvas.photoList.removeAllElements();
			for (int i = 0; i < count; i++) {
				int pixels[] = new int[10000];
				for (int k = 0; k < pixels.length; k++)
					pixels[k] = dataInputStream.readInt();

				Image image = Image
						.createRGBImage(pixels, 100, 100, false);
				PetGameCanvas.photoList.addElement(image);
			}

			dataInputStream.close();
			recordStore.closeRecordStore();
		} catch (Exception e) {

			e.printStackTrace();
			close(recordStore);
		}
	}

	public static final void saveHistory() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("GAMEHISTORY", false);
		} catch (Exception e) {

		}
		if (recordStore == null) {
			try {
				recordStore = RecordStore.openRecordStore("GAMEHISTORY", true);
				recordStore.addRecord(new byte[] { 0 }, 0, 1);
			} catch (Exception e) {

			}
		}
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(
					byteArrayOutputStream);
			dataOutputStream.writeInt(historyRecords.size());
			for (int i = 0; i < historyRecords.size(); i++) {
				String entry[] = (String[]) historyRecords.elementAt(i);
				// The fields are joined as first@second&third, so Tom, 120, 5 becomes "Tom@120&5".
				dataOutputStream.writeUTF((new StringBuffer()).append(entry[0])
						.append("@").append(entry[1]).append("&").append(entry[2])
						.toString());
			}

			dataOutputStream.close();
			byte record[] = byteArrayOutputStream.toByteArray();
			recordStore.setRecord(1, record, 0, record.length);
			recordStore.closeRecordStore();
			byteArrayOutputStream.close();
		} catch (Exception e) {

			e.printStackTrace();
			close(recordStore);
		}
	}

	public static final void loadHistory() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("GAMEHISTORY", false);
		} catch (Exception e) {

		}
		if (recordStore == null)
			return;
		byte record[] = null;
		try {
			record = recordStore.getRecord(1);
			DataInputStream dataInputStream = new DataInputStream(
					new ByteArrayInputStream(record));
			historyRecords.removeAllElements();
			int count = dataInputStream.readInt();
			for (int i = 0; i < count; i++) {
				String line = dataInputStream.readUTF();
				String entry[] = new String[3];
				// Splitting uses the first '@' and the first '&', so the first field must hold
				// neither and the second must hold no '&'.
				entry[0] = line.substring(0, line.indexOf("@"));
				entry[1] = line.substring(line.indexOf("@") + 1, line.indexOf("&"));
				entry[2] = line.substring(line.indexOf("&") + 1, line.length());
				historyRecords.addElement(entry);
			}

			dataInputStream.close();
			recordStore.closeRecordStore();
		} catch (Exception e) {

			e.printStackTrace();
			close(recordStore);
		}
	}

	public static final void addHistory(String entry[]) {
		// Keeps at most five entries by dropping the oldest, and saves on every add.
		if (historyRecords.size() < 5) {
			historyRecords.addElement(entry);
		} else {
			historyRecords.removeElementAt(0);
			historyRecords.addElement(entry);
		}
		saveHistory();
	}

	public static final void replaceHistory(String name, String entry[]) {
		// Reloads from the store first, then puts entry in place of every entry with the same
		// first field, keeping the order. With no match nothing is added, but the store is still
		// rewritten.
		loadHistory();
		for (int i = 0; i < historyRecords.size(); i++) {
			String old[] = (String[]) historyRecords.elementAt(i);
			if (old[0].equals(entry[0])) {
				historyRecords.removeElementAt(i);
				historyRecords.insertElementAt(entry, i);
			}
		}

		saveHistory();
	}
}
