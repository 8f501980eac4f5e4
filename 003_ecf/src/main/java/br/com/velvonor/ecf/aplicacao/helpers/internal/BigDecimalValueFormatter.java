/*
 * Turns BigDecimal values into display text and parses text back. The two flags decide what a null
 * value shows, and the decimal count decides whether currency formatting is used at all.
 */
package br.com.velvonor.ecf.aplicacao.helpers.internal;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;

import de.ralfebert.rcputils.properties.IValueFormatter;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;

/**
 * {@link IValueFormatter} que usa {@link NumberFormat} para formatar/parsear valores numéricos. Este objeto não
 * trata o valor, ele apenas formata e parseia a String.
 */
public class BigDecimalValueFormatter implements IValueFormatter<BigDecimal, String> {

	private boolean nullEmVezDeEmpty = false; 
	
	private boolean isMoneyFormatter = false; 
	
	private int numeroCasasDecimais;
	
	/**
	 * By default a null value shows as an empty string, values are not shown as currency, and 2
	 * decimal places are used.
	 */
	public BigDecimalValueFormatter(){
		this(false,false);
	}
	
	public BigDecimalValueFormatter(boolean nullEmVezDeEmpty, boolean isMoneyFormatter) {
		this.nullEmVezDeEmpty = nullEmVezDeEmpty;
		this.isMoneyFormatter = isMoneyFormatter;
		this.numeroCasasDecimais = 2;
	}

	public BigDecimalValueFormatter(boolean nullEmVezDeEmpty, boolean isMoneyFormatter, int numeroCasasDecimais){
		this.nullEmVezDeEmpty = nullEmVezDeEmpty;
		this.isMoneyFormatter = isMoneyFormatter;
		this.numeroCasasDecimais = numeroCasasDecimais;
	}

	@Override
	public String format(BigDecimal number) {
		if(number == null) {
			if(nullEmVezDeEmpty)
				return null;
			else if (isMoneyFormatter) {
				// A null value in money mode shows zero in the default locale's currency format,
				// not an empty field.
				return NumberFormat.getCurrencyInstance().format(BigDecimal.ZERO); 
			}else
				return ""; 
		} else {
			// With more than 2 decimals the money flag is ignored. For example, 4 decimals always
			// yields plain text without a currency symbol.
			if(numeroCasasDecimais > 2) {
				return FormatterHelper.formatarValorSemSimbolo(number, numeroCasasDecimais);
			} else{
				return (isMoneyFormatter ?  NumberFormat.getCurrencyInstance().format(number) : FormatterHelper.formatarValorSemSimbolo(number, numeroCasasDecimais)); 
			}	
		}
	}

	@Override
	public BigDecimal parse(String string) {
		try {
			// A string without a comma has its dots turned into commas, so "12.5" becomes "12,5",
			// while "1.234,56" is left as is. Then "R$" is removed and spaces are trimmed. A null
			// string throws NullPointerException at indexOf.
			return (BigDecimal) FormatterHelper.getDecimalFormat(numeroCasasDecimais).parse(
					(string.indexOf(',') < 0 ? string.replace(".", ",") : string).replace("R$", "").trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
