package dravivik.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 計算用の便利クラス.
 */
public class CulculateUtil {

	/**
	 * コンストラクタ.
	 */
	public CulculateUtil() {
		super();
	}

	/**
	 * 割り算を行う. scaleに渡される小数点以下桁数は小数第二位とする.
	 * @param v1 割られる数
	 * @param v2 割る数
	 * @return 計算結果
	 */
	public static BigDecimal culcDivide(float v1, float v2) {
		//exception回避のため、いずれかが0の場合、または割られる数 / 割る数が1未満の場合は1を返す
		BigDecimal retVal = null;
		// Any zero operand, or v1 below v2, gives 1. So 3/4 returns 1, while 7/2 returns 3.50 (two
		// decimals, HALF_UP).
		if (v1 == 0 || v2 == 0 || v1 < v2) {
			Logger.debug("割り算が成立しません。exception回避の為1を返却します");
			retVal = new BigDecimal(1);
		} else {
			BigDecimal bigDec01 = new BigDecimal(v1);
			BigDecimal bigDec02 = new BigDecimal(v2);
			retVal = bigDec01.divide(bigDec02, 2, RoundingMode.HALF_UP);
		}
		return retVal;
	}

}
