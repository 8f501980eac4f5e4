/*
 * Builds the Safra CNAB 400 detail line for one boleto when sending, and turns a Safra CNAB 400
 * return line into a BoletoRetorno when reading. getDados appends fixed-width fields in layout
 * order. It takes account data from empresa, title data from movimentacao and the bank code from
 * banco, all held by DetalheCNAB400. In the middle of the line it calls getJuros, getDesconto and
 * getMulta for the variable money blocks. The remittance number given to the constructor closes
 * each detail line. leituraLinhaCNAB400 is static and keeps no state: it cuts the return line at
 * fixed offsets and shares nothing with the writing side.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB400.safra;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.boletos.util.Helper;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.DetalheCNAB400;
import br.com.velvonor.remessaRetorno.common.BoletoRetorno;
import br.com.velvonor.remessaRetorno.common.Cobranca;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.Movimentacao;
import br.com.velvonor.remessaRetorno.common.enums.AceiteEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoCarteiraEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoDescontoEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoJurosMoraEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoInscricaoEmpresaEnum;
import br.com.velvonor.remessaRetorno.common.enums.safra.CodigoMotivoRetornoSafraCNAB400Enum;
import br.com.velvonor.remessaRetorno.common.enums.safra.CodigoMovimentacaoRemessaSafraCNAB400Enum;
import br.com.velvonor.remessaRetorno.common.enums.safra.CodigoMovimentacaoRetornoSafraCNAB400Enum;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;

/**
 * Detail record that keeps the remittance number beside the inherited fields, so that getDados can
 * write it as the last field of the line.
 */
@SuppressWarnings("WeakerAccess")
public class DetalheSafraCNAB400 extends DetalheCNAB400 {

    /**
     * Remittance/return number, written zero-padded to three digits at the end of the detail line;
     * the header and trailer classes take a value of the same name for their own final field.
     */
    private String numeroRemessaRetorno;

    public DetalheSafraCNAB400(final BancosEnum banco,
                        final String numeroLoteServico,
                        final String numeroRegistro,
                        final Movimentacao movimentacao,
                        final Empresa empresa,
                        final Cobranca cobranca,
                        final String numeroRemessaRetorno) {
        super(banco, numeroLoteServico, numeroRegistro, movimentacao, empresa, cobranca);
        this.numeroRemessaRetorno = numeroRemessaRetorno;
    }

    /**
     * Produces the 13-position block after IOF. With a non-zero multa percentage it writes the
     * multa date as ddMMyy, the percentage in four digits and three zero digits (6 + 4 + 3 = 13).
     * Otherwise it writes the abatimento value in 13 digits, so either branch fills the same slot.
     */
    private String getMulta() {
        final StringBuilder sb = new StringBuilder();
        // The null check must come first because the percentage is read only when a multa object
        // exists; compareTo treats 0 and 0.00 alike, so any zero percentage counts as no multa.
        if (movimentacao.getMulta() != null && movimentacao.getMulta().getValorPercentualMulta().compareTo(BigDecimal.ZERO) != 0) {
            sb.append(FormatterHelper.parseDateToString(movimentacao.getMulta().getDataMulta(), "ddMMyy"));
            sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getMulta().getValorPercentualMulta(), 4));
            sb.append(FormatterHelper.preencherZeroEsquerda("", 3));

        } else {
            sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getValorAbatimento(), 13));
        }
        return sb.toString();
    }

    /**
     * Returns the 13-position interest field, converting a monthly rate into a daily amount on the
     * title value.
     */
    private String getJuros() {
        final StringBuilder sb = new StringBuilder();

        // With no juros object the field is written as zero in 13 positions, and the rate code is
        // never read.
        if (movimentacao.getJuros() == null) {
            return FormatterHelper.bigDecimalToString(BigDecimal.ZERO, 13);
        }

        // Taxa mensal convertida em valor diário
        if (Helper.in(movimentacao.getJuros().getCodioJurosMulta(), CodigoJurosMoraEnum.TAXA_MENSAL)) {
            // A monthly rate is applied to the title value and spread over 30 days at 2 decimals,
            // HALF_UP: 3.00 on 100.00 gives 0.10, 1.00 gives 0.03.
            sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getValorTitulo().multiply(movimentacao.getJuros().getValorJuros()).divide(new BigDecimal(100 * 30), 2, RoundingMode.HALF_UP), 13));
        } else{
            // Codes other than TAXA_MENSAL send valorJuros as stored, with no division by 30.
            sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getJuros().getValorJuros(), 13));
        }
        return sb.toString();
    }

    /**
     * Returns the 19-position discount block: a six-digit limit date followed by a 13-digit value.
     */
    private String getDesconto() {
        final StringBuilder sb = new StringBuilder();

        // A missing desconto and a zero discount value both fall through to the zero-filled block
        // below.
        if (movimentacao.getDesconto() != null && movimentacao.getDesconto().getValorDesconto().compareTo(BigDecimal.ZERO) != 0) {

            sb.append(FormatterHelper.parseDateToString(movimentacao.getDesconto().getDataLimiteDesconto(), "ddMMyy"));

            if (Helper.in(movimentacao.getDesconto().getCodioDesconto(),
                    CodigoDescontoEnum.PERCENTUAL_ATE_A_DATA_INFORMADA,
                    CodigoDescontoEnum.PERCENTUAL_SOBRE_O_VALOR_NOMINAL_DIA_CORRIDO,
                    CodigoDescontoEnum.PERCENTUAL_SOBRE_O_VALOR_NOMINAL_DIA_UTIL)) {
                // Percentage codes send that share of the title value, so 5 on 1000.00 becomes
                // 50.00; the other codes send the value unchanged.
                sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getValorTitulo().multiply(movimentacao.getDesconto().getValorDesconto()).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP), 13));
            } else {
                sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getDesconto().getValorDesconto(), 13));
            }

            return sb.toString();
        }

        // With no discount, six zero digits take the place of the date and a zero value follows,
        // so the block keeps its width and later fields do not shift.
        sb.append(FormatterHelper.preencherZeroEsquerda("", 6));
        sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(BigDecimal.ZERO, 13));

        return sb.toString();
    }

    /**
     * Appends every field in layout order, and each append has a fixed width, so changing the
     * width or position of any one shifts every field after it. The trailing comments give each
     * field's picture clause; 9(11)V99 means 13 digits with two implied decimals.
     */
    @Override
    protected String getDados() {
        final StringBuilder sb = new StringBuilder();

        sb.append("1"); // Fixo 9(01)
        // A CPF gives 01; any other inscription type gives 02.
        sb.append(empresa.getTipoInscricao().equals(TipoInscricaoEmpresaEnum.CPF) ? "01" : "02"); // 9(02) Tipo inscrição
        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroInscricao(), 14)); // 9(14) Número inscrição
        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 4)) ; // 9(04) Agência
        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getDvAgencia(), 1)); // 9(01) Agência DV
        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 8)); // 9(08) Número conta
        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getDvConta(), 1)); // 9(01) Número conta DV
        sb.append(FormatterHelper.espacoDireita("", 6)); // A(06)
        sb.append(FormatterHelper.espacoDireita("", 25)); // X(25)
        sb.append(FormatterHelper.preencherZeroEsquerda(movimentacao.getNossoNumero(), 9)); // 9(09)
        sb.append(FormatterHelper.espacoDireita("", 30)); // A(30)
        sb.append(FormatterHelper.preencherZeroEsquerda("0", 1)); // 9(01)
        sb.append(FormatterHelper.preencherZeroEsquerda("00", 2)); // 9(02)
        sb.append(FormatterHelper.espacoDireita("", 1)); // 9(01)
        sb.append("00"); // X(02)
        // The carteira is always simple collection here, whatever the movimentacao holds.
        sb.append(CodigoCarteiraEnum.COBRANCA_SIMPLES.getCodigo()); // A(02)
        // Translates the generic movement code held by movimentacao into Safra's own two-digit
        // code.
        sb.append(CodigoMovimentacaoRemessaSafraCNAB400Enum.findByCodigoEnum(movimentacao.getCodigoMovimentacao()).getCodigo()); // 9(02) Código de movimentação
        sb.append(FormatterHelper.espacoDireita(movimentacao.getNumeroDocumento(), 10)); // X(10)
        sb.append(FormatterHelper.parseDateToString(movimentacao.getDataVencimento(), "ddMMyy")); // 9(06) Data vencimento
        sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getValorTitulo(), 13));  // 9(11)V99 valor
        sb.append(banco.getCodigoBanco());  // 9(03)
        sb.append(FormatterHelper.preencherZeroEsquerda("", 5));  // 9(05)
        // Species and the two collection instructions that follow are constants, not taken from
        // movimentacao.
        sb.append("01"); // 9(02) Código de espécie
        sb.append(movimentacao.getAceite().equals(AceiteEnum.ACEITE) ? "A" : "N"); // X(01) Aceite
        sb.append(FormatterHelper.parseDateToString(movimentacao.getDataEmissaoTitulo(), "ddMMyy"));  // 9(06) Data de emissão
        sb.append("01"); // 9(02) Instrução de código de cobrança
        sb.append("16"); // X(02) Instrução de código de cobrança
        // The interest, discount, IOF and multa blocks follow one another directly, taking 13 + 19
        // + 13 + 13 positions.
        sb.append(getJuros());
        sb.append(getDesconto());
        sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getValorIOF(), 13)); // 9(11)V99 Valor IOF
        sb.append(getMulta());
        // Uses the same rule as the empresa above: 01 for a CPF payer, 02 otherwise.
        sb.append(movimentacao.getSacado().isCpf() ? "01" : "02"); // 9(02) Codigo de inscrição
        sb.append(FormatterHelper.preencherZeroEsquerda(movimentacao.getSacado().getDocumento(), 14)); // 9(14) Número de inscrição
        sb.append(FormatterHelper.espacoDireita(movimentacao.getSacado().getNome(), 40)); // X(40) Nome do sacado
        sb.append(FormatterHelper.espacoDireita(movimentacao.getSacado().getEndereco().getLogradouro(), 40)); // X(40) Logradouro
        sb.append(FormatterHelper.espacoDireita(movimentacao.getSacado().getEndereco().getBairro(), 10)); // X(10) Bairro
        sb.append(FormatterHelper.espacoDireita("", 2)); // Branco X(02)
        // The CEP is appended as stored, with no padding or trimming, so any length other than
        // eight moves every later field.
        sb.append(movimentacao.getSacado().getEndereco().getCep()); // 9(08) CEP
        sb.append(FormatterHelper.espacoDireita(movimentacao.getSacado().getEndereco().getCidade(), 15)); // X(15) Cidade
        sb.append(FormatterHelper.espacoDireita(movimentacao.getSacado().getEndereco().getUf(), 2)); // X(02) Estado
        sb.append(FormatterHelper.espacoDireita(movimentacao.getSacado().getNome(), 30)); // X(30) Sacador avalista
        sb.append(FormatterHelper.espacoDireita("", 7)); // Branco X(07)
        // A fixed value for this field, padded to three positions.
        sb.append(FormatterHelper.espacoDireita("422", 3)); // X(03) Outras informações
        sb.append(FormatterHelper.preencherZeroEsquerda(numeroRemessaRetorno, 3)); // 9(03) Número sequencial
        return sb.toString();
    }

    /**
     * Parses one return line at zero-based substring offsets, so substring(62, 71) reads positions
     * 63 to 71. A line shorter than 400 characters throws StringIndexOutOfBoundsException at the
     * first offset past its end. Date fields go through stringToDateDDMMAA, and the method
     * declares ParseException for them.
     */
    public static BoletoRetorno leituraLinhaCNAB400(final String linha) throws ParseException {
        final BoletoRetorno boletoRetorno = new BoletoRetorno();

        // The bank is fixed to Safra, and the fields below are set to null because this reader
        // takes no value for them from the line.
        boletoRetorno.setBanco(BancosEnum.SAFRA);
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

        boletoRetorno.setNossoNumero(linha.substring(62, 71).trim());

        // The three-digit reason code at positions 105-107 is looked up first; when it is known,
        // its description becomes the return reason.
        final CodigoMovimentacaoRetornoEnum motivo = CodigoMotivoRetornoSafraCNAB400Enum.findByCodigo(linha.substring(104, 107));
        if (motivo != null) {
            boletoRetorno.setMotivoRetorno(motivo.getDescricao());
        }

        // The two-digit movement code sits at positions 109-110. Only a recognized code sets the
        // movement, the boleto status and, when no reason was found, the fallback description; an
        // unknown code leaves all three unset.
        final CodigoMovimentacaoRetornoEnum movimentacaoRetorno = CodigoMovimentacaoRetornoSafraCNAB400Enum.findByCodigo(linha.substring(108, 110));

        if (movimentacaoRetorno != null) {
            boletoRetorno.setCodigoMovimentoRetorno(movimentacaoRetorno);
            if (motivo == null) {
                boletoRetorno.setMotivoRetorno(movimentacaoRetorno.getDescricao());
            }
            boletoRetorno.setSituacaoBoleto(movimentacaoRetorno.getSituacaoBoleto());
        }

        // Dates are ddMMyy: occurrence at positions 111-116, due date at 147-152 and credit at
        // 296-301.
        boletoRetorno.setDataOcorrencia(FormatterHelper.stringToDateDDMMAA(linha.substring(110, 116)));
        boletoRetorno.setNumeroDocumento(linha.substring(116, 126).trim());
        boletoRetorno.setDataVencimento(FormatterHelper.stringToDateDDMMAA(linha.substring(146, 152)));
        // Each amount is a 13-digit slice converted by stringToBigDecimal.
        boletoRetorno.setValorTitulo(FormatterHelper.stringToBigDecimal(linha.substring(152, 165)));
        // The collecting bank's three-digit code at positions 166-168 is resolved through
        // BancosEnum.
        boletoRetorno.setBancoCobradoRecebido(BancosEnum.findByCodigo(linha.substring(165, 168)));
        boletoRetorno.setValorTarifa(FormatterHelper.stringToBigDecimal(linha.substring(175, 188)));
        boletoRetorno.setValorOutrasDespesas(FormatterHelper.stringToBigDecimal(linha.substring(188, 201)));
        boletoRetorno.setValorIOF(FormatterHelper.stringToBigDecimal(linha.substring(214, 227)));
        boletoRetorno.setValorAbatimento(FormatterHelper.stringToBigDecimal(linha.substring(227, 240)));
        boletoRetorno.setValorDesconto(FormatterHelper.stringToBigDecimal(linha.substring(240, 253)));
        boletoRetorno.setValorPago(FormatterHelper.stringToBigDecimal(linha.substring(253, 266)));
        // Acréscimo is the sum of the fields at positions 267-279 and 280-292, and the second of
        // these is also stored alone as outros créditos. If they parse to 5 and 2, acréscimo is 7
        // and outros créditos is 2.
        boletoRetorno.setValorAcrecimo(FormatterHelper.stringToBigDecimal(linha.substring(266, 279)).add(FormatterHelper.stringToBigDecimal(linha.substring(279, 292))));
        boletoRetorno.setValorOutrosCreditos(FormatterHelper.stringToBigDecimal(linha.substring(279, 292)));
        boletoRetorno.setDataCredito(FormatterHelper.stringToDateDDMMAA(linha.substring(295, 301)));

        // The last six characters, positions 395-400, are kept as text.
        boletoRetorno.setNumeroSequencialRegistro(linha.substring(394, 400));
        return boletoRetorno;
    }
}
