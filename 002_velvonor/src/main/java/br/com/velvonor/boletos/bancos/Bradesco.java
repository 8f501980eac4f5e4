/*
 * Builds the bank-specific parts of a Bradesco boleto: the free field inside the barcode, the
 * modulo-11 barcode check digit, modulo-10 check digits for fields of the typeable line, the nosso
 * número check digit, and the report data. The overridden methods supply these pieces to
 * BancoAbstract. calcularDvCampos uses calcularDACLinhaDigitavel, and every nosso-número builder
 * ends in calcularDvNossoNumero(carteira, nossoNumero). montarBoletoRelatorio only copies the
 * linha digitável and barcode already stored on the boleto, so those must be set before the report
 * is built.
 */
package br.com.velvonor.boletos.bancos;

import br.com.velvonor.boletos.BoletoRelatorio;
import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.boletos.util.FormatterHelper;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

/**
 * Implementa as especificidades de um boleto do Banco Bradesco.
 * 
 */
public class Bradesco extends BancoAbstract {

  /**
   * Each instance has its own logger field; it only writes info messages when a step starts.
   */
  private Logger log = Logger.getLogger(Bradesco.class);

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getComposicaoCampoLivreCodigoBarras(Boleto boleto) {
    log.info("Gerando o campo livre do código de barras do boleto");
    // Concatenates agência (4), carteira (2), nosso número (11), conta corrente (7) and a literal
    // zero, giving 25 characters when each value fits its width. Values are only left-padded, so
    // the total depends on the inputs being no longer than these widths.
    StringBuilder cb = new StringBuilder();
    cb.append(FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getAgencia(), 4)); // Agência - 4 dígitos
    cb.append(FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getCarteira(), 2)); // Carteira - 2 dígitos
    cb.append(FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getNossoNumero(), 11)); // Nosso número - 11 dígitos
    cb.append(FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getContaCorrente(), 7)); // Conta corrente - 7 dígitos
    cb.append("0"); // Zero - 1 dígito
    return cb.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String calcularDvCodigoDeBarras(String codigoBarras) {
    // Weights cycle 2,3,…,9 and then back to 2. When peso reaches 9 it is reset to 1, and the
    // increment just below turns it into 2.
    int peso = 2;
    int soma = 0;
    // Reads exactly the first 43 characters, from right to left, so position 43 gets weight 2. Any
    // extra characters are copied through unweighted. A shorter string or a non-digit throws a
    // runtime exception.
    for (int i = 43; i >= 1; i--) {
      soma += Integer.parseInt(codigoBarras.substring(i - 1, i)) * peso;
      if (peso == 9) {
        peso = 1;
      }
      peso++;
    }
    // Modulo-11 check digit. For example, a sum of 95 gives 95 % 11 = 7 and 11 − 7 = 4. A sum of
    // 100 gives remainder 1, so the result is 10, which is forced to 1 below. Remainder 0 (result
    // 11) and remainder 10 (result 1) also end as 1.
    soma = 11 - soma % 11;
    if (soma == 0 || soma == 1 || soma > 9) {
      soma = 1;
    }

    // Inserts the check digit after the first four characters, so a 43-character input comes back
    // with 44 characters.
    return new StringBuilder(String.valueOf(codigoBarras.substring(0, 4))).append(soma).append(codigoBarras.substring(4, codigoBarras.length())).toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String calcularDvCampos(String campo) {
    // Returns the field with its modulo-10 digit appended. For example, "12" becomes "125".
    return new StringBuilder(String.valueOf(campo)).append(calcularDACLinhaDigitavel(campo)).toString();
  }

  /**
   * Calcula o DAC(Digito de AutoConferência) de um campo da linha digitável.
   * 
   * @param campo Campo
   * @return DAC em valor int.
   */
  public int calcularDACLinhaDigitavel(String campo) {
    int peso = 2;
    int soma = 0;
    int multi = 0;
    // Starting at weight 1 for even lengths and 2 for odd lengths means the rightmost digit is
    // always weighted 2 and the weights alternate leftwards.
    if (campo.length() % 2 == 0) {
      peso = 1;
    }
    for (int i = 1; i <= campo.length(); i++) {
      multi = Integer.parseInt(campo.substring(i - 1, i)) * peso;
      // A two-digit product adds its digits instead of itself. For example, 7 × 2 = 14 adds 1 + 4
      // = 5. A product is at most 18, so two substrings are enough.
      if (multi > 9) {
        String s = String.valueOf(multi);
        soma = soma + Integer.parseInt(s.substring(0, 1)) + Integer.parseInt(s.substring(1, 2));
      } else {
        soma += multi;
      }
      --peso;
      if (peso < 1) {
        peso = 2;
      }
    }
    // Worked example for "12": the weights are 1 and 2, the products are 1 and 4, and the sum is
    // 5, so 10 − 5 = 5. For "123": the weights are 2,1,2, the sum is 2 + 2 + 6 = 10, so 10 − 0 =
    // 10, which becomes 0 below.
    soma = 10 - soma % 10;
    if (soma == 10) {
      soma = 0;
    }
    return soma;
  }

  /**
   * Calcula o Dv de um nosso numero formatado com uma carteira conhecida.
   * 
   * @param carteira Carteira
   * @param nossoNumero Nosso número
   * @return Dv
   */
  public String calcularDvNossoNumero(String carteira, String nossoNumero) {
    int peso = 2;
    int soma = 0;

    // Joins the carteira to the 11-digit nosso número. The loop reads 13 characters, so the
    // carteira must contain at least two digits. A shorter carteira makes the string too short,
    // and substring throws.
    String linha = new StringBuilder(String.valueOf(carteira)).append(FormatterHelper.preencherZeroEsquerda(nossoNumero, 11)).toString();
    // Weights run 2,7,6,5,4,3,2,7,6,5,4,3,2 from left to right. After 2 comes 7, and otherwise the
    // weight counts down.
    for (int i = 1; i <= 13; i++) {
      soma += Integer.parseInt(linha.substring(i - 1, i)) * peso;
      if (peso == 2) {
        peso = 7;
      } else {
        peso--;
      }
    }
    // Remainder 0 gives "0", remainder 1 gives "P", and any other remainder r gives the digit 11 −
    // r, from 1 to 9. For example, carteira "09" with nosso número "1" forms "0900000000001". The
    // sum is 9 × 7 + 1 × 2 = 65, and 65 % 11 = 10, so the Dv is "1".
    int divisor = soma % 11;
    soma = 11 - divisor;
    if (divisor == 0) {
      soma = 0;
    }
    if (divisor == 1) {
      return "P";
    }
    return new StringBuilder().append(soma).toString();
  }

  /**
   * Calcula o Dv do nosso número a partir da carteira e do nosso número do boleto.
   */
  public String calcularDvNossoNumero(Boleto boleto) {
    // Uses the boleto's carteira and nosso número; the two-digit carteira rule above still
    // applies.
    return calcularDvNossoNumero(boleto.getBanco().getCarteira(), boleto.getBanco().getNossoNumero());
  }

  /**
   * Monta o nosso número com 11 dígitos seguido do Dv.
   */
  public String montarNossoNumero(Boleto boleto) {
    log.info("Montando o nosso número para o boleto");
    // The result has 12 characters, the 11-digit nosso número plus one Dv character, which may be
    // "P". The carteira is not included.
    String nn = FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getNossoNumero(), 11);
    return new StringBuilder(String.valueOf(nn)).append(calcularDvNossoNumero(boleto)).toString();
  }

  /**
   * Monta o nosso número com 11 dígitos, separado do Dv por hífen.
   */
  public String montarNossoNumeroFormatado(Boleto boleto) {
    log.info("Monta o nosso número já formatado");
    String nn = FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getNossoNumero(), 11);
    return new StringBuilder(String.valueOf(nn)).append("-").append(calcularDvNossoNumero(boleto)).toString();
  }

  /**
   * Sobrecarga do método, permitindo o cálculo sem ter um objeto Boleto inteiro.
   * 
   * @see #montarNossoNumeroFormatado(Boleto)
   */
  public String montarNossoNumeroFormatado(String carteira, String nossoNumero) {
    log.info("Monta o nosso número já formatado");
    String nn = FormatterHelper.preencherZeroEsquerda(nossoNumero, 11);
    // Pads only the printed nosso número; the Dv method pads its own copy, so both use the same
    // 11-digit value.
    return new StringBuilder(String.valueOf(nn)).append("-").append(calcularDvNossoNumero(carteira, nossoNumero)).toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public BoletoRelatorio montarBoletoRelatorio(final Boleto boleto) {
    log.info("Iniciado a montagem do Boleto (Relatório)");

    // A new report object is created and filled on each call. Nothing is cached between boletos.
    BoletoRelatorio relatorio = new BoletoRelatorio();

    // 1. Recibo
    relatorio.setReciboCodigoBanco(new StringBuilder(String.valueOf(boleto.getBanco().getCodigoBanco())).append("-2").toString());
    relatorio.setReciboLinhaDigitavel(boleto.getLinhaDigitavel());
    // Only the beneficiary and payer names escape "&" as "&amp;". Address parts are appended
    // unchanged.
    relatorio.setReciboCedente(new StringBuilder(String.valueOf(boleto.getCedente().getNomeBeneficiario().replaceAll("&", "&amp;"))).append(" - ")
        .append(boleto.getCedente().getEndereco().getLogradouro()).append(" nº ").append(boleto.getCedente().getEndereco().getNumero()).append(", ")
        .append(boleto.getCedente().getEndereco().getBairro()).append(" CEP: ").append(boleto.getCedente().getEndereco().getCep()).append(" - ")
        .append(boleto.getCedente().getEndereco().getCidade()).append("/").append(boleto.getCedente().getEndereco().getUf()).toString());
    // The conta corrente is padded to 7 digits here, but the agência is printed as stored.
    relatorio.setReciboAgenciaCodigoCedente(new StringBuilder(String.valueOf(boleto.getBanco().getAgencia())).append("-").append(boleto.getBanco().getDigitoAgencia())
        .append(" / ").append(FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getContaCorrente(), 7)).append("-").append(boleto.getBanco().getDigitoContaCorrente())
        .toString());
    relatorio.setReciboEspecie("R$");
    // Shown as carteira/nosso número-Dv, for example "09/00000000001-1".
    relatorio.setReciboNossoNumero(new StringBuilder(String.valueOf(boleto.getBanco().getCarteira())).append("/").append(montarNossoNumeroFormatado(boleto)).toString());
    relatorio.setReciboNumeroDocumento(boleto.getNumeroDocumento());
    relatorio.setReciboCpfCnpj(FormatterHelper.formatarCpfCnpj(boleto.getCedente().getDocumento()));
    relatorio.setReciboDataVencimento(FormatterHelper.parseDateToString(boleto.getDataVencimento()));
    // The value is rounded to two decimal places before formatting with the "R$ " prefix. The same
    // formatting is used for every amount on the report.
    relatorio.setReciboValorBoleto(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorBoleto())));
    // The payer document label is chosen by isCpf, so a CNPJ payer gets " - CNPJ: ".
    relatorio.setReciboSacado(new StringBuilder(String.valueOf(boleto.getSacado().getNome().replaceAll("&", "&amp;"))).append(boleto.getSacado().isCpf() ? " - CPF: " : " - CNPJ: ")
        .append(FormatterHelper.formatarCpfCnpj(boleto.getSacado().getDocumento())).toString());
    relatorio.setReciboParcelaAtual(String.valueOf(boleto.getParcelaAtual()));
    relatorio.setReciboParcelaTotal(String.valueOf(boleto.getParcelaTotal()));

    // 2. Ficha de Compensação
    relatorio.setFichaCompensacaoCodigoBanco(new StringBuilder(String.valueOf(boleto.getBanco().getCodigoBanco())).append("-2").toString());
    relatorio.setFichaCompensacaoLinhaDigitavel(boleto.getLinhaDigitavel());
    relatorio.setFichaCompensacaoDataVencimento(FormatterHelper.parseDateToString(boleto.getDataVencimento()));
    relatorio.setFichaCompensacaoDataDocumento(FormatterHelper.parseDateToString(boleto.getDataDocumento()));
    relatorio.setFichaCompensacaoDataProcessamento(FormatterHelper.parseDateToString(boleto.getDataProcessamento()));
    relatorio.setFichaCompensacaoLocalPagamento(boleto.getLocal());
    relatorio.setFichaCompensacaoCedente(new StringBuilder(String.valueOf(boleto.getCedente().getNomeBeneficiario().replaceAll("&", "&amp;"))).append(" - CNPJ: ")
        .append(FormatterHelper.formatarCpfCnpj(boleto.getCedente().getDocumento())).toString());
    relatorio.setFichaCompensacaoAgenciaCodigoCedente(new StringBuilder(String.valueOf(boleto.getBanco().getAgencia())).append("-").append(boleto.getBanco().getDigitoAgencia())
        .append(" / ").append(FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getContaCorrente(), 7)).append("-").append(boleto.getBanco().getDigitoContaCorrente())
        .toString());
    relatorio.setFichaCompensacaoNumeroDocumento(boleto.getNumeroDocumento());
    relatorio.setFichaCompensacaoEspecieDocumento("DM");
    relatorio.setFichaCompensacaoAceite(boleto.isAceite() ? "S" : "N");
    relatorio.setFichaCompensacaoNossoNumero(new StringBuilder(String.valueOf(boleto.getBanco().getCarteira())).append("/").append(montarNossoNumeroFormatado(boleto)).toString());
    relatorio.setFichaCompensacaoCarteira(boleto.getBanco().getCarteira());
    relatorio.setFichaCompensacaoEspecie("R$");
    relatorio.setFichaCompensacaoInstrucoes1(boleto.getInstrucoes1());
    relatorio.setFichaCompensacaoInstrucoes2(boleto.getInstrucoes2());
    relatorio.setFichaCompensacaoInstrucoes3(boleto.getInstrucoes3());
    relatorio.setFichaCompensacaoInstrucoes4(boleto.getInstrucoes4());
    relatorio.setFichaCompensacaoInstrucoes5(boleto.getInstrucoes5());
    relatorio.setFichaCompensacaoInstrucoes6(boleto.getInstrucoes6());
    relatorio.setFichaCompensacaoInstrucoes7(boleto.getInstrucoes7());
    relatorio.setFichaCompensacaoInstrucoes8(boleto.getInstrucoes8());
    relatorio.setFichaCompensacaoInstrucoes9(boleto.getInstrucoes9());
    relatorio.setFichaCompensacaoValorBoleto(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorBoleto())));
    // Each optional amount is set only when it is non-null and greater than zero. A null, zero or
    // negative value leaves that report field unset rather than printing R$ 0,00.
    if (boleto.getValorDescontos() != null && boleto.getValorDescontos().compareTo(BigDecimal.ZERO) > 0) {
      relatorio.setFichaCompensacaoValorDescontos(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorDescontos())));
    }
    if (boleto.getValorDeducoes() != null && boleto.getValorDeducoes().compareTo(BigDecimal.ZERO) > 0) {
      relatorio.setFichaCompensacaoValorDeducoes(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorDeducoes())));
    }
    if (boleto.getValorMulta() != null && boleto.getValorMulta().compareTo(BigDecimal.ZERO) > 0) {
      relatorio.setFichaCompensacaoValorMulta(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorMulta())));
    }
    if (boleto.getValorAcrescimos() != null && boleto.getValorAcrescimos().compareTo(BigDecimal.ZERO) > 0) {
      relatorio.setFichaCompensacaoValorAcrescimos(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorAcrescimos())));
    }
    relatorio.setFichaCompensacaoSacadoLinha1(new StringBuilder(String.valueOf(boleto.getSacado().getNome().replaceAll("&", "&amp;")))
        .append(boleto.getSacado().isCpf() ? " - CPF: " : " - CNPJ: ").append(FormatterHelper.formatarCpfCnpj(boleto.getSacado().getDocumento())).toString());
    relatorio.setFichaCompensacaoSacadoLinha2(new StringBuilder(String.valueOf(boleto.getSacado().getEndereco().getLogradouro())).append(" nº ")
        .append(boleto.getSacado().getEndereco().getNumero()).append(" CEP: ").append(boleto.getSacado().getEndereco().getCep()).toString());
    relatorio.setFichaCompensacaoSacadoLinha3(new StringBuilder(String.valueOf(boleto.getSacado().getEndereco().getBairro())).append(" - ")
        .append(boleto.getSacado().getEndereco().getCidade()).append("/").append(boleto.getSacado().getEndereco().getUf()).toString());
    // Copies the stored barcode as it is. This method does not build or check it.
    relatorio.setFichaCompensacaoCodigoDeBarras(boleto.getCodigoDeBarras());

    return relatorio;
  }
}
