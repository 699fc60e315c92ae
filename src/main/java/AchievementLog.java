/*
 * Records which achievements are unlocked and when, keeping a flag and a timestamp for each entry
 * of the name table, plus a Vector of [name, Calendar] pairs for display. unlock sets the flag and
 * time, saves the game, appends a pair and raises the canvas popup flag. refreshUnlockedList
 * rebuilds the Vector from the flag and time arrays in table order, and reset clears those arrays.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public final class AchievementLog
{
	public static final String[] achievementNames = {"你好乐萌:完成教程，从礼盒出来，孵化成婴儿熊，升到1级。", 
		  "小熊宝宝:小熊存活10天。", "风华正茂:小熊存活50天。", "稀有动物:小熊存活75天。", 
		  "漂漂亮亮:小熊升到2级", "少年英才:小熊升到3级", "有益社会:小熊升到4级", 
		  "终极目标:小熊升到5级", "容光焕发:第一次使用换装功能，并成功换装。", "拍客达人:第一次拍照。", 
		  "学习先锋:获得5000颗乐堂柠檬。", "雪龙王:全部答对南极探险的题目。", "学习宗师:获得20000颗乐堂柠檬。", 
		  "记忆王:躲猫猫拓展提高模式下全对。", "数学天才:魔方格子拓展提高模式下答对所有题目。", 
		  "王牌飞行员:飞行最难关卡，无伤害完成。", "神箭手:完全答对射箭关卡的10题。" };
	/**
	 * Each element is an Object[2] of name and Calendar; unlock appends again even if the index
	 * was already unlocked, so the list can hold duplicates until refreshUnlockedList rebuilds it.
	 */
	public static Vector unlockedList = new Vector();
	public static boolean[] unlocked = new boolean[achievementNames.length];;
	public static Calendar[] unlockTimes = new Calendar[achievementNames.length];;
	
	//解锁获取某一项成就
	public static final void unlock(int index)
	{
	    PetGameCanvas.selectedIndex = index;
	    unlocked[index] = true;
	    Calendar calendar = Calendar.getInstance();
	    //获取系统时间
	    calendar.setTime(new Date(System.currentTimeMillis()));
	    unlockTimes[index] = calendar;
	    // The save runs after the flag and time are set but before the pair is appended to the
	    // list.
	    SaveManager.saveGame();
	    unlockedList.addElement(new Object[] { achievementNames[index], calendar });
	    PetGameCanvas.showAchievement = true;
	  }
	//获取所有已经解锁的历史记录
	public static final Object[][] getUnlockedRecords()
	{
	    // Each row is the same two-element array held in the list, so changing a row changes the
	    // list entry too.
	    Object[][] records = new Object[unlockedList.size()][2];
	    Enumeration elements = unlockedList.elements();
	    for (int i = 0; elements.hasMoreElements(); i++) {
	      records[i] = (Object[]) elements.nextElement();
	    }
	    return records;
	  }
	//判断某一项成就是否已完成
	public static final boolean isUnlocked(int index)
	{
		return unlocked[index];
	}

	//更新已解锁的成就
	public static final void refreshUnlockedList()
	{
	    if (unlockedList.size() != 0) {
	      unlockedList.removeAllElements();
	    }
	    for (int i = 0; i < achievementNames.length; i++) {
	      if (unlocked[i]) {
	        unlockedList.addElement(new Object[] { achievementNames[i], unlockTimes[i] });
	      }
	    }
	  }
	
	/**
	 * Only the flag and time arrays are cleared; unlockedList keeps its pairs until
	 * refreshUnlockedList runs.
	 */
	public static final void reset()
	{
	  for (int i = 0; i < unlocked.length; i++)
	  {
	    unlocked[i] = false;
	    unlockTimes[i] = null;
	  }
	}

}
