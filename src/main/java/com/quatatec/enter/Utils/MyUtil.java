/*
 * Helpers for the account forms. They cover input-field decoration, phone formatting and masking,
 * and checks for phone numbers, Chinese names and 18-digit ID numbers.
 */
package com.quatatec.enter.Utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

public class MyUtil {
	private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	/**
	 * Indexed by the weighted digit sum mod 11.
	 */
	private static final String ID_CARD_CHECKS = "10X98765432";

	/**
	 * 输入框获得焦点时高亮其下划线
	 */
	public static void editFocusListener(EditText editText, final View line) {
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Switches the separator view between the focused colour and the unfocused colour.
				line.setBackgroundColor(hasFocus ? 0xffffa800 : 0xffdddddd);
			}
		});
	}

	/**
	 * 手机号输入时按 3-4-4 加空格, 如 138 1234 5678
	 */
	public static void editTextListener(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Spaces are stripped first, so text that is already spaced yields the same
				// digits.
				String digits = s.toString().replaceAll(" ", "");
				// Empty text, or any character that is not a digit or space, leaves the field
				// untouched.
				if (!digits.matches("\\d+")) {
					return;
				}
				StringBuilder spaced = new StringBuilder(digits);
				// The space after digit 7 goes in before the one after digit 3, so index 7 still
				// counts bare digits. For example, "13700001234" becomes "1370000 1234" and then
				// "137 0000 1234".
				if (spaced.length() > 7) {
					spaced.insert(7, ' ');
				}
				if (spaced.length() > 3) {
					spaced.insert(3, ' ');
				}
				// replace fires this watcher again. This equality check stops that second pass
				// from editing, so there is no loop.
				if (!spaced.toString().equals(s.toString())) {
					s.replace(0, s.length(), spaced);
				}
			}
		});
	}

	/**
	 * 隐藏手机号中间四位, 如 138****5678
	 */
	public static String fomartPhoneNumber(String phone) {
		// Expects the 11 bare digits and keeps the first three and the last four, e.g.
		// "13912345678" gives "139****5678".
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	public static boolean isMobileNO(String phone) {
		// Whole-string match: 11 digits, leading 1, second digit 3 to 9. Spaced text fails, and
		// null gives false.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmpty(String text) {
		return TextUtils.isEmpty(text);
	}

	public static boolean isInChinese(String text) {
		return text.matches(".*[\\u4e00-\\u9fa5].*");
	}

	public static boolean isChinaName(String name) {
		// At least two characters, made of Han runs joined by single middle dots. "李四" and
		// "买买提·艾力" pass; "李" and "李4" fail.
		return name.length() >= 2 && name.matches("[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*");
	}

	/**
	 * 18 位居民身份证号: 出生日期有效, 校验码按 GB 11643 计算
	 */
	public static boolean cardCodeVerify(String idCard) {
		// Seventeen digits, then a digit or X in either case.
		if (!idCard.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		try {
			// Characters 7 to 14 must form a real yyyyMMdd date. This formatter resolves strictly,
			// so 19900230 is refused.
			LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
		} catch (DateTimeParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
		}
		// Worked example: for 440300199001011238 the weighted sum of the first 17 digits is 180.
		// 180 mod 11 is 4, and index 4 of the check string is '8', which matches the last
		// character.
		return Character.toUpperCase(idCard.charAt(17)) == ID_CARD_CHECKS.charAt(sum % 11);
	}
}
