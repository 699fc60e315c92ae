/*
 * Loads one section of UTF question strings from a bundled binary resource, then splits a chosen
 * entry into five parts: the question, three options and the answer. A set must be loaded first,
 * then loadQuestion called, then the parts read through the getters; all state is static.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class QuestionBank {
	private static String[] questions;
	private static String answers[] = new String[5];
	private static Random random = null;

	public static final void loadQuestionSet(String fileName, int sectionIndex) {
		DataInputStream in = new DataInputStream("".getClass()
				.getResourceAsStream(fileName));
		try {
			// The resource holds a section count, then one byte length per section, then the
			// sections; each section holds a question count and that many UTF strings. Section 2
			// is reached by skipping lengths[0] + lengths[1] bytes.
			int totalSections = in.readInt();
			int sectionLengths[] = new int[totalSections];
			for (int i = 0; i < totalSections; i++)
				sectionLengths[i] = in.readInt();

			for (int i = 0; i < sectionIndex; i++)
				in.skipBytes(sectionLengths[i]);

			int questionCount = in.readInt();
			questions = new String[questionCount];
			for (int i = 0; i < questionCount; i++)
				questions[i] = in.readUTF();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public static final void loadTongbuSet(int index) {
		loadQuestionSet("/bin/tongbu.bin", index);
	}

	public static final void loadDanyuanSet(int index) {
		loadQuestionSet("/bin/danyuan.bin", index);
	}

	public static final void loadTiaozhanSet(int index) {
		loadQuestionSet("/bin/tiaozhan.bin", index);
	}

	public static final void clearQuestions() {
		int total = questions.length;
		for (int i = 0; i < total; i++)
			questions[i] = null;

	}

	public final static String getQuestion() {
		return answers[0];
	}

	public static final void loadQuestion(int index) {
		// The parts are blanked first, so an entry that does not split into exactly five parts
		// leaves empty strings rather than the previous question.
		for (int i = 0; i < 5; i++)
			answers[i] = "";

		System.out.println((new StringBuffer()).append("ques[").append(index)
				.append("]:    ").append(questions[index]).toString());
		String split[] = splitText(questions[index], FontHolder.font,
				1000);
		if (split != null && split.length == 5) {
			answers = split;
		} else {
			System.out.println("\u9898\u76EE\u7F3A\u5931\uFF01");
		}
	}

	public final static String[] getOptions() {
		String options[] = new String[3];
		for (int i = 0; i < options.length; i++)
			options[i] = answers[i + 1];

		return options;
	}

	public final static String getAnswer() {
		return answers[4];
	}

	/**
	 * choice is 0 to 2, and the option text must equal the answer text exactly: options 1, 2, 3
	 * with answer 2 and choice 1 give true.
	 */
	public final static boolean isCorrect(int choice) {
		String options[] = getOptions();
		return options[choice].equals(getAnswer());
	}

	public static final String[] splitText(String rawText, Font font, int delim) {
		Vector segments = new Vector(5);
		int length = rawText.length();
		StringBuffer buffer = new StringBuffer();
		int j = 0;
		for (j = 0; j < length; j++) {
			char c = rawText.charAt(j);
			// Each of these four characters ends a segment, even an empty one, and '@' becomes a
			// literal '/'. A ')' gets two spaces before it. "Q|1|2|3|2" gives five parts.
			if (c == '|' || c == '&' || c == '/' || c == '#') {
				String s = buffer.toString();
				segments.addElement(s);
				buffer.delete(0, buffer.length());
			} else {
				if (c == ')')
					buffer.append("  ");
				if (c == '@')
					c = '/';
				buffer.append(c);
			}
		}

		// A trailing separator adds no empty last segment; only empty input returns null.
		if (j == length && buffer.length() > 0)
			segments.addElement(buffer.toString());
		int size = segments.size();
		if (size > 0) {
			String s[] = new String[size];
			for (int k = 0; k < size; k++)
				s[k] = (String) segments.elementAt(k);

			return s;
		} else {
			return null;
		}
	}

	public static final int[] shuffledIndices(int count) {
		if (count < 0)
			return null;
		int pool[] = new int[count];
		for (int i = 0; i < count; i++)
			pool[i] = i;

		random = new Random();
		int order[] = new int[count];
		int size = count;
		// Draws without replacement: the picked slot takes the last live value, and the live size
		// shrinks. Math.abs of the remainder keeps pick in 0 to size-1. For count 3, picking 1
		// first gives order[0] = 1 and leaves 0 and 2 live.
		for (int i = 0; i < pool.length; i++) {
			int pick = Math.abs(random.nextInt() % size);
			order[i] = pool[pick];
			pool[pick] = pool[size - 1];
			size--;
		}

		for (int i = 0; i < order.length; i++)
			System.out.println((new StringBuffer()).append("tmp[").append(i)
					.append("]:  ").append(order[i]).toString());

		return order;
	}
}
