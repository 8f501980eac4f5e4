package br.com.velvonor.ecf.aplicacao.helpers;

import java.math.BigDecimal;
import java.util.List;

public abstract class CalculationHelper {

	public interface ValueSetter<T> {
		public void setValue(T object, BigDecimal value);
	}

	/**
	 * Splits total equally to the cent and gives the remainder to the last item. Example: 10.00 over
	 * 3 gives remainder 0.01, then 9.99/3 = 3.33 each, so the values are 3.33, 3.33, 3.34. An empty
	 * list divides by zero.
	 */
	public static<T> void distribuirValor(BigDecimal total, List<T> objetos, ValueSetter<? super T> setter){
		Integer numeroItens = objetos.size();

		// sobra, em centavos, da divisão do total pelo número de itens
		BigDecimal resto = total.remainder(MoneyHelper.ONE_CENT.multiply(new BigDecimal(numeroItens)));
		BigDecimal valorTotal = total.subtract(resto);
		// valor sem a sobra, dividido igualmente entre os itens
		BigDecimal valorItem = valorTotal.divide(new BigDecimal(numeroItens));
		// a sobra é somada ao último item
		for (int i=0;i<objetos.size();i++) {
			setter.setValue(objetos.get(i), (i == objetos.size()-1) ? MoneyHelper.arredondarDuasCasas(valorItem.add(resto)) : MoneyHelper.arredondarDuasCasas(valorItem));
		}
	}
}
