package br.com.velvonor.ecf.aplicacao.helpers;

import java.text.DecimalFormat;

/**
 * Wraps a DecimalFormat for the Brazil locale that parses to BigDecimal and remembers the number
 * of fraction digits it was built with.
 */
public class VelvonorDecimalFormat {

  //~ Instance fields ==========================================================

  private DecimalFormat decimalFormat       =(DecimalFormat)DecimalFormat.getInstance(
                                              FormatterHelper.BRAZIL);
  private Integer       numeroCasas;

  //~ Constructors =============================================================

  /**
   * Construtor da classe.
   */
  public VelvonorDecimalFormat() {
    // Parsing yields BigDecimal rather than Double, so parsed values keep their exact decimal
    // digits.
    decimalFormat.setParseBigDecimal(true);
    // Only the minimum is set; the maximum fraction digits keeps the DecimalFormat default, so
    // formatting may show more than two places.
    decimalFormat.setMinimumFractionDigits(2);
    numeroCasas = 2;
  } // end constructor

  /**
   * Construtor da classe.
   * 
   * @param numeroCasasDecimais Número de casas decimais do valor.
   */
  public VelvonorDecimalFormat(Integer numeroCasasDecimais) {
    decimalFormat.setParseBigDecimal(true);
    decimalFormat.setMinimumFractionDigits(numeroCasasDecimais);
    numeroCasas = numeroCasasDecimais;
  } // end constructor

  /**
   * Construtor da classe.
   * 
   * @param numeroCasasDecimais Número de casas decimais do valor.
   * @param numeroMaximoParteInteira Número máximo de casas da parte inteira.
   */
  public VelvonorDecimalFormat(Integer numeroCasasDecimais,
                                 Integer numeroMaximoParteInteira) {
    decimalFormat.setParseBigDecimal(true);
    decimalFormat.setMinimumFractionDigits(numeroCasasDecimais);
    // Formatting keeps only the lowest-order integer digits beyond this limit, so a larger value
    // is printed truncated on the left.
    decimalFormat.setMaximumIntegerDigits(numeroMaximoParteInteira);
    numeroCasas = numeroCasasDecimais;
  } // end constructor

  //~ Methods ==================================================================

  /**
   * Método responsável por retornar o atributo decimalFormat.
   * 
   * @return O atributo decimalFormat.
   */
  public DecimalFormat getDecimalFormat() {
    // Returns the shared instance, not a copy; setters called on it change every later use of this
    // wrapper.
    return decimalFormat;
  } // end method getDecimalFormat

  /**
   * Método responsável por retornar o atributo numeroCasas.
   * 
   * @return O atributo numeroCasas.
   */
  public Integer getNumeroCasas() {
    return numeroCasas;
  } // end method getNumeroCasas

} // end class
