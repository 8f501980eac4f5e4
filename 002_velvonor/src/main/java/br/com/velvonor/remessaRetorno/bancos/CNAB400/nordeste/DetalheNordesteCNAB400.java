/*
 * Builds the fixed-width detail record of a CNAB400 remittance file for the NORDESTE bank, and
 * reads one detail line of a return file back into a BoletoRetorno. getDados concatenates
 * positions 001-394 in order from the inherited empresa and movimentacao fields. It delegates the
 * fine, interest and discount segments to getMulta, getJuros and getDesconto, whose output widths
 * must stay at 2, 13 and 19 characters or every later position shifts. leituraLinhaCNAB400 is
 * static and independent of that state: it slices a return line at fixed zero-based offsets and
 * fills the result object.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB400.nordeste;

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
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMultaEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoInscricaoEmpresaEnum;
import br.com.velvonor.remessaRetorno.common.enums.nordeste.CodigoMovimentacaoRemessaNordesteCNAB400Enum;
import br.com.velvonor.remessaRetorno.common.enums.nordeste.CodigoMovimentacaoRetornoNordesteCNAB400Enum;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.math.MathContext;
import java.text.ParseException;

public class DetalheNordesteCNAB400 extends DetalheCNAB400 {

    /**
     * Construtor padrao
     * @param banco Banco
     * @param numeroLoteServico Numero do lote de servico
     * @param numeroRegistro Numero do registro do detalhe
     * @param movimentacao Movimentacao
     * @param empresa Empresa
     * @param cobranca Cobranca
     */
    public DetalheNordesteCNAB400(BancosEnum banco, String numeroLoteServico, String numeroRegistro, Movimentacao movimentacao, Empresa empresa, Cobranca cobranca) {
        // All arguments go to the superclass, which holds the empresa and movimentacao fields that
        // getDados and the helper methods read later.
        super(banco, numeroLoteServico, numeroRegistro, movimentacao, empresa, cobranca);
    }

    /**
     * Produces the two-character fine field at positions 032-033; a missing fine or a zero amount
     * yields "00".
     */
    private String getMulta() {
        StringBuilder sb = new StringBuilder();
        // compareTo ignores scale, so 0, 0.0 and 0.00 all take the "00" branch.
        if (movimentacao.getMulta() == null || movimentacao.getMulta().getValorPercentualMulta().compareTo(BigDecimal.ZERO) == 0) {
            sb.append("00");
        } else {
            // For VALOR_FIXO the stored amount is divided by 100 before formatting, e.g. 250
            // becomes 2.50; the plain divide cannot fail here because dividing by 100 always
            // terminates.
            if (movimentacao.getMulta().getCodigoMulta().equals(CodigoMultaEnum.VALOR_FIXO)) {
                sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getMulta().getValorPercentualMulta().divide(new BigDecimal(100)), 2, 0));
            } else {
                // Any other fine code is formatted as stored, with the same width of 2 and third
                // argument 0.
                sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getMulta().getValorPercentualMulta(), 2, 0));
            }
        }
        return sb.toString();
    }

    /**
     * Produces the 13-character interest field at positions 161-173; with no interest configured a
     * zero of that width is written instead.
     */
    private String getJuros() {
        StringBuilder sb = new StringBuilder();
        if (movimentacao.getJuros() == null) {
            return FormatterHelper.bigDecimalToString(BigDecimal.ZERO, 13);
        }
        // A TAXA_MENSAL value is divided by 30, e.g. 3.00 becomes 0.1. The division uses
        // MathContext.DECIMAL128, so a non-terminating quotient, e.g. 1.00 / 30, is rounded.
        if (Helper.in(movimentacao.getJuros().getCodioJurosMulta(), CodigoJurosMoraEnum.TAXA_MENSAL)) {
            sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getJuros().getValorJuros().divide(new BigDecimal(30), MathContext.DECIMAL128), 13));
        } else {
            // Codes other than TAXA_MENSAL are written unchanged.
            sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getJuros().getValorJuros(), 13));
        }
        return sb.toString();
    }

    /**
     * Produces the 19-character discount segment at positions 174-192: a ddMMyy limit date
     * followed by a 13-digit amount.
     */
    private String getDesconto() {
        StringBuilder sb = new StringBuilder();
        if (movimentacao.getDesconto() == null || movimentacao.getDesconto().getValorDesconto().equals(BigDecimal.ZERO)) {
            // With no discount the six date characters are filled with zeros, so the segment keeps
            // its width of 6 plus 13.
            sb.append(FormatterHelper.preencherZeroEsquerda("", 6));
            sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(BigDecimal.ZERO, 13));
        } else {
            // The date is written before the amount, matching the order of positions 174-179 and
            // then 180-192.
            sb.append(FormatterHelper.parseDateToString(movimentacao.getDesconto().getDataLimiteDesconto(), "ddMMyy"));
            // The three percentage codes send that share of the title value, e.g. 5 on 1000.00
            // becomes 50.00; every other code writes the value as stored.
            if (Helper.in(movimentacao.getDesconto().getCodioDesconto(), CodigoDescontoEnum.PERCENTUAL_ATE_A_DATA_INFORMADA,
                    CodigoDescontoEnum.PERCENTUAL_SOBRE_O_VALOR_NOMINAL_DIA_CORRIDO, CodigoDescontoEnum.PERCENTUAL_SOBRE_O_VALOR_NOMINAL_DIA_UTIL)) {
                // The product is rounded to 2 decimals with HALF_UP, e.g. 999.99 times 2.5 gives
                // 2499.975, and divided by 100 that is 24.99975, written as 25.00.
                sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getValorTitulo().multiply(movimentacao.getDesconto().getValorDesconto()).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP), 13));
            } else {
                sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getDesconto().getValorDesconto(), 13));
            }
        }
        return sb.toString();
    }

    @Override
    protected String getDados() {
        StringBuilder sb = new StringBuilder();

        sb.append("1"); //Codigo de registro posicao 001-001 (001)
        sb.append(FormatterHelper.espacoDireita("", 16)); //Moeda variacao posicao 002-017 (016)
        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 4)); //Numero da agencia-conta posicao 018-021 (004)
        sb.append("00"); //Numero do convenio com o banco posicao 022-023 (002)
        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 7)); //Numero da agencia-conta posicao 024-030 (007)
        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getDvConta(), 1)); //Digito verificador da conta posicao 031-031 (001)
        sb.append(getMulta()); //Multa posicao 032-033 (002)
        sb.append(FormatterHelper.espacoDireita("", 4)); //brancos posicao 034-037 (004)
        // The same document number fills two fields: 25 characters at 038-062 here and 10
        // characters at 111-120 below.
        sb.append(FormatterHelper.espacoDireita(movimentacao.getNumeroDocumento(), 25)); //Seu numero posicao 038-062 (025)
        // The nosso numero is zero-padded on the left to 8 digits.
        sb.append(FormatterHelper.preencherZeroEsquerda(movimentacao.getNossoNumero(), 8)); //Nosso numero posicao 063-070 (008)
        sb.append(FormatterHelper.preencherZeroEsquerda("", 10)); //Zeros posicao 071-080 (010)
        sb.append(FormatterHelper.preencherZeroEsquerda("", 19)); //Zeros posicao 081-099 (019)
        sb.append(FormatterHelper.espacoDireita("", 8)); //Brancos posicao 100-107 (008)
        sb.append(FormatterHelper.espacoDireita(empresa.getCarteira(), 1)); //Carteira posicao 108-108 (001)
        // The generic movement code is mapped to this bank's two-digit remittance code; the enum
        // returned by findByCodigoEnum is used without a null check.
        sb.append(CodigoMovimentacaoRemessaNordesteCNAB400Enum.findByCodigoEnum(movimentacao.getCodigoMovimentacao()).getCodigo()); //Codigo de movimentacao posicao 109-110 (002)
        sb.append(FormatterHelper.espacoDireita(movimentacao.getNumeroDocumento(), 10)); //Numero do documento posicao 111-120 (010)
        sb.append(FormatterHelper.parseDateToString(movimentacao.getDataVencimento(), "ddMMyy")); //Data do vencimento posicao 121-126 (006)
        // The value goes out as 13 digits without a decimal separator, in the same form as the
        // other amount fields.
        sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getValorTitulo(), 13)); //Valor do titulo posicao 127-139 (013) sem separadores
        sb.append(FormatterHelper.preencherZeroEsquerda("", 3)); //Zeros posicao 140-142 (003)
        sb.append(FormatterHelper.preencherZeroEsquerda("", 4)); //Zeros posicao 143-146 (004)
        sb.append(" "); //posicao 147-147 (001)
        sb.append("01"); //posicao 148-149 (002)
        sb.append("N"); //posicao 150-150 (001)
        sb.append(FormatterHelper.parseDateToString(movimentacao.getDataEmissaoTitulo(), "ddMMyy")); //Data de emissao do titulo posicao 151-156 (006)
        // "05" is left-padded to the four digits "0005".
        sb.append(FormatterHelper.preencherZeroEsquerda("05", 4)); //posicao 157-160 (004)
        sb.append(getJuros()); //juros posicao 161-173 (013)
        sb.append(getDesconto()); //desconto posicao 174-192 (019)
        sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getValorIOF(), 13)); //IOF posicao 193-205 (013)
        sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getValorAbatimento(), 13)); //Abatimento posicao 206-218 (013)
        // The payer type is "01" when isCpf is true and "02" otherwise; the return reader applies
        // the same mapping.
        sb.append(movimentacao.getSacado().isCpf() ? "01" : "02"); //Identificacao do tipo de inscricao posicao 219-220 (002)
        sb.append(FormatterHelper.preencherZeroEsquerda(movimentacao.getSacado().getDocumento(), 14)); //Numero da inscricao posicao 221-234 (014)
        sb.append(FormatterHelper.espacoDireita(movimentacao.getSacado().getNome(), 40)); //Nome do pagador posicao 235-274 (040)
        sb.append(FormatterHelper.espacoDireita(movimentacao.getSacado().getEndereco().getLogradouro(), 40)); //Endereco do pagador posicao 275-314 (040)
        sb.append(FormatterHelper.espacoDireita(movimentacao.getSacado().getEndereco().getNumero(), 12)); //Numero posicao 315-326 (012)
        // The CEP is zero-padded to 8 digits, unlike the address text fields, which are padded
        // with spaces on the right.
        sb.append(FormatterHelper.preencherZeroEsquerda(movimentacao.getSacado().getEndereco().getCep(), 8)); //CEP posicao 327-334 (008)
        sb.append(FormatterHelper.espacoDireita(movimentacao.getSacado().getEndereco().getCidade(), 15)); //Municipio posicao 335-349 (015)
        sb.append(FormatterHelper.espacoDireita(movimentacao.getSacado().getEndereco().getUf(), 2)); //Estado posicao 350-351 (002)
        // The guarantor-name field at 352-391 is filled with the payer name.
        sb.append(FormatterHelper.espacoDireita(movimentacao.getSacado().getNome(), 40)); //nome do sacador avalista posicao 352-391 (040)
        sb.append("99"); //posicao 392-393 (002)
        sb.append("0"); //posicao 394-394 (001)

        return sb.toString();
    }

    /**
     * substring offsets are zero-based and exclusive at the end, so substring(1, 3) reads layout
     * positions 002-003; the line must have at least 400 characters or substring throws
     * StringIndexOutOfBoundsException.
     */
    public static BoletoRetorno leituraLinhaCNAB400(String linha) throws ParseException {
        BoletoRetorno boletoRetorno = new BoletoRetorno();
        boletoRetorno.setBanco(BancosEnum.NORDESTE);
        // "01" maps to CPF and any other value, blanks included, maps to CGC_CNPJ.
        boletoRetorno.setSacadoTipoInscricao(linha.substring(1, 3).equals("01") ? TipoInscricaoEmpresaEnum.CPF : TipoInscricaoEmpresaEnum.CGC_CNPJ);
        boletoRetorno.setSacadoNumeroInscricao(linha.substring(3, 17).trim());
        boletoRetorno.setCodigoCarteira(CodigoCarteiraEnum.findByCodigo(linha.substring(107, 108)));
        // When the code is not found, the method returns null and the movement code, reason and
        // situation are left unset.
        CodigoMovimentacaoRetornoEnum movimentacaoRetorno = CodigoMovimentacaoRetornoNordesteCNAB400Enum.findByCodigo(linha.substring(108, 110));
        if (movimentacaoRetorno != null) {
            boletoRetorno.setCodigoMovimentoRetorno(movimentacaoRetorno);
            boletoRetorno.setMotivoRetorno(movimentacaoRetorno.getDescricao());
            boletoRetorno.setSituacaoBoleto(movimentacaoRetorno.getSituacaoBoleto());
        }
        // Dates arrive as ddMMyy at positions 111-116 and 147-152, and a malformed date raises the
        // ParseException declared by this method.
        boletoRetorno.setDataOcorrencia(FormatterHelper.stringToDateDDMMAA(linha.substring(110, 116)));
        boletoRetorno.setNumeroDocumento(linha.substring(116, 126).trim());
        boletoRetorno.setNossoNumero(linha.substring(126, 134).trim());
        boletoRetorno.setDataVencimento(FormatterHelper.stringToDateDDMMAA(linha.substring(146, 152)));
        // Each amount is a 13-character field parsed by stringToBigDecimal.
        boletoRetorno.setValorTitulo(FormatterHelper.stringToBigDecimal(linha.substring(152, 165)));
        boletoRetorno.setAgenciaCobradaRecebida(null);
        boletoRetorno.setValorTarifa(FormatterHelper.stringToBigDecimal(linha.substring(175, 188)));
        boletoRetorno.setValorOutrasDespesas(FormatterHelper.stringToBigDecimal(linha.substring(188, 201)));
        boletoRetorno.setValorAcrecimo(FormatterHelper.stringToBigDecimal(linha.substring(201, 214)));
        boletoRetorno.setValorIOF(FormatterHelper.stringToBigDecimal(linha.substring(214, 227)));
        boletoRetorno.setValorAbatimento(FormatterHelper.stringToBigDecimal(linha.substring(227, 240)));
        boletoRetorno.setValorDesconto(FormatterHelper.stringToBigDecimal(linha.substring(240, 253)));
        boletoRetorno.setValorPago(FormatterHelper.stringToBigDecimal(linha.substring(253, 266)));
        // This replaces the addition amount set a few lines above with the sum of positions
        // 202-214 and 267-279, e.g. 1.50 plus 0.30 gives 1.80.
        boletoRetorno.setValorAcrecimo(FormatterHelper.stringToBigDecimal(linha.substring(201, 214)).add(FormatterHelper.stringToBigDecimal(linha.substring(266, 279))));
        // The record sequence number is the last six characters, positions 395-400, and is kept as
        // text.
        boletoRetorno.setNumeroSequencialRegistro(linha.substring(394, 400));

        // These fields are set to null explicitly, so a caller gets null for every value this
        // reader does not take from the line.
        boletoRetorno.setBancoCobradoRecebido(null);
        boletoRetorno.setCodigoMoeda(null);
        boletoRetorno.setCodigoRemessa(null);
        boletoRetorno.setDataCredito(null);
        boletoRetorno.setDvAgencia(null);
        boletoRetorno.setDvAgenciaCobradaRecebida(null);
        boletoRetorno.setDvConta(null);
        boletoRetorno.setDvContaAgencia(null);
        boletoRetorno.setIdentificacaoEmpresa(null);
        boletoRetorno.setLoteServico(null);
        boletoRetorno.setNumeroAgencia(null);
        boletoRetorno.setNumeroConta(null);
        boletoRetorno.setNumeroContrato(null);
        boletoRetorno.setSacadoNome(null);
        boletoRetorno.setValorLiquido(null);
        boletoRetorno.setValorOutrosCreditos(null);

        return boletoRetorno;
    }
}
