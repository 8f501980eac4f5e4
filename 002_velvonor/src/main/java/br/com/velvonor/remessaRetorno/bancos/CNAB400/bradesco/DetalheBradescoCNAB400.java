/*
 * Builds the fixed-width detail record of a Bradesco CNAB400 remittance file, and parses one
 * detail line of the matching return file. getDados writes the fields in record order from the
 * inherited empresa and movimentacao. It hands the fine, interest and discount blocks to getMulta,
 * getJuros and getDesconto. leituraLinhaCNAB400 is static and uses no instance state: it cuts
 * fixed zero-based offsets out of one return line into a new BoletoRetorno. Every field is
 * positional, so changing one width shifts every field written after it.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB400.bradesco;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.boletos.util.Helper;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.DetalheCNAB400;
import br.com.velvonor.remessaRetorno.common.BoletoRetorno;
import br.com.velvonor.remessaRetorno.common.Cobranca;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.Movimentacao;
import br.com.velvonor.remessaRetorno.common.enums.CodigoCarteiraEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoDescontoEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoJurosMoraEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMultaEnum;
import br.com.velvonor.remessaRetorno.common.enums.bradesco.CodigoMotivoRetornoBradescoCNAB400Enum;
import br.com.velvonor.remessaRetorno.common.enums.bradesco.CodigoMovimentacaoRemessaBradescoCNAB400Enum;
import br.com.velvonor.remessaRetorno.common.enums.bradesco.CodigoMovimentacaoRetornoBradescoCNAB400Enum;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;

public class DetalheBradescoCNAB400 extends DetalheCNAB400 {

    public DetalheBradescoCNAB400(BancosEnum banco, String numeroLoteServico, String numeroRegistro, Movimentacao movimentacao, Empresa empresa, Cobranca cobranca) {
        super(banco, numeroLoteServico, numeroRegistro, movimentacao, empresa, cobranca);
    }

    /**
     * Returns a five-character block. When a non-zero fine exists it is the flag "2" plus a
     * four-digit value; otherwise it is "0" plus four zeros. For VALOR_FIXO the value is first
     * divided by 100, so 200 becomes 2. Other codes write the stored value unchanged.
     */
    private String getMulta() {
        StringBuilder sb = new StringBuilder();
        // A null multa takes the zero branch. When multa is present, getValorPercentualMulta must
        // not be null, since compareTo is called on it.
        if (movimentacao.getMulta() != null && movimentacao.getMulta().getValorPercentualMulta().compareTo(BigDecimal.ZERO) != 0) {
            sb.append("2");
            if (movimentacao.getMulta().getCodigoMulta().equals(CodigoMultaEnum.VALOR_FIXO))
                sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getMulta().getValorPercentualMulta().divide(new BigDecimal(100)), 4));
            else
                sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getMulta().getValorPercentualMulta(), 4));
        } else {
            sb.append("0");
            sb.append(FormatterHelper.preencherZeroEsquerda("", 4));
        }
        return sb.toString();
    }

    /**
     * Produces the interest field, formatted to width 13. With no juros it returns zero early. A
     * monthly rate is turned into a per-day amount, and every other code writes the stored value
     * as is.
     */
    private String getJuros() {
        StringBuilder sb = new StringBuilder();
        if (movimentacao.getJuros() == null)
            return FormatterHelper.bigDecimalToString(BigDecimal.ZERO, 13);

        // A TAXA_MENSAL rate gives title value times rate / 100 / 30, rounded HALF_UP to 2 places,
        // e.g. 3.00 on 100.00 becomes 0.10.
        if (Helper.in(movimentacao.getJuros().getCodioJurosMulta(), CodigoJurosMoraEnum.TAXA_MENSAL))
            sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getValorTitulo().multiply(movimentacao.getJuros().getValorJuros()).divide(new BigDecimal(100 * 30), 2, RoundingMode.HALF_UP), 13));
        else
            sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getJuros().getValorJuros(), 13));
        return sb.toString();
    }

    /**
     * Produces the discount limit date (ddMMyy) followed by the 13-wide discount amount. A null or
     * zero discount writes six zeros in place of the date and a zero amount, so the block width
     * stays the same.
     */
    private String getDesconto() {
        StringBuilder sb = new StringBuilder();

        if (movimentacao.getDesconto() == null || movimentacao.getDesconto().getValorDesconto().compareTo(BigDecimal.ZERO) == 0) {
            sb.append(FormatterHelper.preencherZeroEsquerda("", 6));
            sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(BigDecimal.ZERO, 13));
            return sb.toString();
        }

        sb.append(FormatterHelper.parseDateToString(movimentacao.getDesconto().getDataLimiteDesconto(), "ddMMyy"));

        // Percentage discount codes send that share of the title value; value-based codes are
        // written unchanged.
        if (Helper.in(movimentacao.getDesconto().getCodioDesconto(),
                CodigoDescontoEnum.PERCENTUAL_ATE_A_DATA_INFORMADA,
                CodigoDescontoEnum.PERCENTUAL_SOBRE_O_VALOR_NOMINAL_DIA_CORRIDO,
                CodigoDescontoEnum.PERCENTUAL_SOBRE_O_VALOR_NOMINAL_DIA_UTIL)) {
            // For example, 5 on a title of 200.00 gives 200.00 × 5 / 100 = 10.00, rounded HALF_UP
            // to two places.
            sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getValorTitulo().multiply(movimentacao.getDesconto().getValorDesconto()).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP), 13));
        } else {
            sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getDesconto().getValorDesconto(), 13));
        }

        return sb.toString();
    }

    @Override
    protected String getDados() {
        StringBuilder sb = new StringBuilder();

        sb.append("1");
        sb.append(FormatterHelper.preencherZeroEsquerda("", 19));
        sb.append("0");
        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getCarteira(), 3));
        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 5));
        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 7));
        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getDvConta(), 1));
        sb.append(FormatterHelper.espacoDireita(movimentacao.getSacado().getDocumento(), 25));
        sb.append(FormatterHelper.preencherZeroEsquerda("", 3));

        // MULTA
        sb.append(getMulta());

        // Nosso número is split into body and check digit. All but the last character are
        // zero-padded to 11, then the last character follows: "123456789015" gives "12345678901"
        // and "5". The value needs at least one character, or substring(0, -1) throws.
        sb.append(FormatterHelper.preencherZeroEsquerda(movimentacao.getNossoNumero().substring(0, movimentacao.getNossoNumero().length() - 1), 11));
        sb.append(movimentacao.getNossoNumero().substring(movimentacao.getNossoNumero().length() - 1));
        sb.append(FormatterHelper.preencherZeroEsquerda("", 10));
        sb.append("2");
        sb.append("N"); // DEBITO AUTOMATICO
        sb.append(FormatterHelper.espacoDireita("", 10));
        sb.append(" ");
        sb.append(" ");
        sb.append("  ");

        // Maps the generic movement code to Bradesco's remittance code through the enum lookup.
        sb.append(CodigoMovimentacaoRemessaBradescoCNAB400Enum.findByCodigoEnum(movimentacao.getCodigoMovimentacao()).getCodigo());
        sb.append(FormatterHelper.espacoDireita(movimentacao.getNumeroDocumento(), 10));
        sb.append(FormatterHelper.parseDateToString(movimentacao.getDataVencimento(), "ddMMyy"));
        sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getValorTitulo(), 13));
        sb.append(FormatterHelper.preencherZeroEsquerda("", 3));
        sb.append(FormatterHelper.preencherZeroEsquerda("", 5));
        sb.append("01");
        sb.append("N"); // IDENTIFICACAO TITULO SIDO ACEITE

        sb.append(FormatterHelper.parseDateToString(movimentacao.getDataEmissaoTitulo(), "ddMMyy"));

        sb.append("00"); // INSTRUCAO UTILIZADA SOMENTE DE NÃO ESTIVER PREENCHIDAO O CAMPO DE MULTA

        sb.append("00"); // INSTRUCAO UTILIZADA SOMENTE DE NÃO ESTIVER PREENCHIDAO O CAMPO DE JUROS

        // Interest, discount, IOF and abatimento follow the two zero instruction codes, and this
        // order is their field order in the record.
        sb.append(getJuros());
        sb.append(getDesconto());

        sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getValorIOF(), 13));
        sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getValorAbatimento(), 13));

        // Payer inscription type: "01" when the sacado document is a CPF, "02" otherwise.
        sb.append(movimentacao.getSacado().isCpf() ? "01" : "02");
        // The same document was written earlier, space-padded to 25. Here it is zero-padded to 14.
        sb.append(FormatterHelper.preencherZeroEsquerda(movimentacao.getSacado().getDocumento(), 14));
        sb.append(FormatterHelper.espacoDireita(movimentacao.getSacado().getNome(),40));
        sb.append(FormatterHelper.espacoDireita(movimentacao.getSacado().getEndereco().getLogradouro(),40));
        sb.append(FormatterHelper.espacoDireita("", 12));
        // The CEP is appended without padding, so the record width depends on it already having
        // the expected length.
        sb.append(movimentacao.getSacado().getEndereco().getCep());
        sb.append(FormatterHelper.espacoDireita("", 60));
        return sb.toString();
    }

    /**
     * Parses one return detail line by zero-based substring offsets. The line must be at least 400
     * characters long, since the last slice ends at 400. Fields this layout does not carry are set
     * to null explicitly. The declared ParseException from the FormatterHelper date conversions
     * reaches the caller.
     */
    public static BoletoRetorno leituraLinhaCNAB400(String linha) throws ParseException {
        BoletoRetorno boletoRetorno = new BoletoRetorno();
        boletoRetorno.setBanco(BancosEnum.BRADESCO);
        boletoRetorno.setLoteServico(null);
        boletoRetorno.setNumeroAgencia(null);
        boletoRetorno.setDvAgencia(null);
        boletoRetorno.setNumeroConta(null);
        boletoRetorno.setDvConta(null);
        boletoRetorno.setDvContaAgencia(null);
        boletoRetorno.setIdentificacaoEmpresa(null);
        boletoRetorno.setCodigoMoeda(null);
        boletoRetorno.setSacadoTipoInscricao(null);
        boletoRetorno.setSacadoNome(null);
        boletoRetorno.setNumeroContrato(null);
        boletoRetorno.setValorLiquido(null);

        // The 37–62 slice is used for the payer inscription.
        boletoRetorno.setSacadoNumeroInscricao(linha.substring(37, 62));

        // Nosso número is trimmed, while the document number below keeps its padding.
        boletoRetorno.setNossoNumero(linha.substring(70, 82).trim());
        boletoRetorno.setCodigoCarteira(CodigoCarteiraEnum.findByCodigo(linha.substring(107, 108)));

        // The movement code must be set before the reason lookup below, which is keyed on it.
        boletoRetorno.setCodigoMovimentoRetorno(CodigoMovimentacaoRetornoBradescoCNAB400Enum.findByCodigo(linha.substring(108, 110)));
        boletoRetorno.setDataOcorrencia(FormatterHelper.stringToDateDDMMAA(linha.substring(110, 116)));
        boletoRetorno.setNumeroDocumento(linha.substring(116, 126));

        boletoRetorno.setDataVencimento(FormatterHelper.stringToDateDDMMAA(linha.substring(146, 152)));
        boletoRetorno.setValorTitulo(FormatterHelper.stringToBigDecimal(linha.substring(152 , 165)));


        boletoRetorno.setBancoCobradoRecebido(BancosEnum.findByCodigo(linha.substring(165, 168)));
        boletoRetorno.setAgenciaCobradaRecebida(linha.substring(168, 173));

        boletoRetorno.setValorOutrasDespesas(FormatterHelper.stringToBigDecimal(linha.substring(188, 201)));
        boletoRetorno.setValorTarifa(FormatterHelper.stringToBigDecimal(linha.substring(202, 214)));

        boletoRetorno.setValorIOF(FormatterHelper.stringToBigDecimal(linha.substring(214, 227)));
        boletoRetorno.setValorAbatimento(FormatterHelper.stringToBigDecimal(linha.substring(227, 240)));
        boletoRetorno.setValorDesconto(FormatterHelper.stringToBigDecimal(linha.substring(240, 253)));
        boletoRetorno.setValorPago(FormatterHelper.stringToBigDecimal(linha.substring(253, 266)));

        // Acréscimo is the sum of the 266–279 and 279–292 slices, and the 279–292 amount is also
        // stored alone as outros créditos.
        boletoRetorno.setValorAcrecimo(FormatterHelper.stringToBigDecimal(linha.substring(266, 279))
                .add(FormatterHelper.stringToBigDecimal(linha.substring(279, 292))));

        boletoRetorno.setValorOutrosCreditos(FormatterHelper.stringToBigDecimal(linha.substring(279, 292)));

        boletoRetorno.setDataCredito(FormatterHelper.stringToDateDDMMAA(linha.substring(295, 301)));

        // Pairs the parsed movement code with the two-character reason at 318–320. When no match
        // is found, motivo and situação both stay null.
        CodigoMotivoRetornoBradescoCNAB400Enum findByCodigo = CodigoMotivoRetornoBradescoCNAB400Enum.findByCodigo(boletoRetorno.getCodigoMovimentoRetorno(), linha.substring(318, 320));
        boletoRetorno.setMotivoRetorno(findByCodigo == null ? null : findByCodigo.getDescricao() );
        boletoRetorno.setSituacaoBoleto(findByCodigo == null ? null : findByCodigo.getSituacaoBoleto());

        // The sequence number is kept as text, taken from the last six characters.
        boletoRetorno.setNumeroSequencialRegistro(linha.substring(394, 400));

        return boletoRetorno;
    }
}
