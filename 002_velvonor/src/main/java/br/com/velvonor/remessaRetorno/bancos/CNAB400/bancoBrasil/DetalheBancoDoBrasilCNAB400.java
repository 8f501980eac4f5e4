/*
 * Handles the Banco do Brasil CNAB400 detail line in both directions. getDados appends the record
 * body column by column from the stored Empresa, Movimentacao and Cobranca. It maps the movement
 * code to the bank's own code and turns interest and discount rates into amounts, and the base
 * getLinha then adds the sequence number. leituraLinhaCNAB400 works the other way, reading a
 * returned line at fixed positions into a BoletoRetorno without needing an instance.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB400.bancoBrasil;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.boletos.util.Helper;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.DetalheCNAB400;
import br.com.velvonor.remessaRetorno.common.BoletoRetorno;
import br.com.velvonor.remessaRetorno.common.Cobranca;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.Movimentacao;
import br.com.velvonor.remessaRetorno.common.enums.CodigoDescontoEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoJurosMoraEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoEnum;
import br.com.velvonor.remessaRetorno.common.enums.bancoBrasil.CodigoMovimentacaoRemessaBancoDoBrasilCNAB400Enum;
import br.com.velvonor.remessaRetorno.common.enums.bancoBrasil.CodigoMovimentacaoRetornoBancoDoBrasilCNAB400Enum;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;

public class DetalheBancoDoBrasilCNAB400 extends DetalheCNAB400 {

    public DetalheBancoDoBrasilCNAB400(BancosEnum banco, String numeroLoteServico, String numeroRegistro,
                                        Movimentacao movimentacao, Empresa empresa, Cobranca cobranca) {
        super(banco, numeroLoteServico, numeroRegistro, movimentacao, empresa, cobranca);
    }

    @Override
    protected String getDados() {
        StringBuilder sb = new StringBuilder();

        sb.append("7");
        // An inscription of exactly 11 characters selects type "01" and any other length selects
        // "02", so 11 digits gives "01" and 14 gives "02"; the number itself is then written
        // fourteen wide whatever its length.
        sb.append(empresa.getNumeroInscricao().length() == 11 ? "01" : "02");

        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroInscricao(), 14));
        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 4));
        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getDvAgencia(), 1));
        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 8));
        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getDvConta(), 1));

        // The agreement number is written twice: first seven wide, then the same seven-wide value
        // again inside a 25-wide espacoDireita field.
        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getConvenioBanco(), 7));
        sb.append(FormatterHelper.espacoDireita(FormatterHelper.preencherZeroEsquerda(empresa.getConvenioBanco(), 7), 25));
        sb.append(FormatterHelper.preencherZeroEsquerda(movimentacao.getNossoNumero(), 17));

        // Fixed filler values sit between the nosso número and the carteira variation; their
        // widths hold every later column in place.
        sb.append("00");
        sb.append("00");
        sb.append("   ");
        sb.append(" ");
        sb.append("   ");

        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getVariacaoCarteira(), 3));

        sb.append("0");
        sb.append("000000");

        // Without a collection modality the field is five spaces, the same width requested from
        // espacoEsquerda when one is present.
        if (cobranca.getModalidadeCobranca() != null)
            sb.append(FormatterHelper.espacoEsquerda(cobranca.getModalidadeCobranca().getCodigo(), 5));
        else
            sb.append("     ");

        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getCarteira(), 2));

        // The generic movement code on the Movimentacao is mapped to this bank's code, and the
        // mapped enum is used again below to choose the instruction codes.
        CodigoMovimentacaoRemessaBancoDoBrasilCNAB400Enum codigoMovimentacao = CodigoMovimentacaoRemessaBancoDoBrasilCNAB400Enum.findByCodigoEnum(movimentacao.getCodigoMovimentacao());

        sb.append(codigoMovimentacao.getCodigo());
        sb.append(FormatterHelper.preencherZeroEsquerda(movimentacao.getNumeroDocumento(), 10));
        // The ddMMyy pattern gives a two-digit day, month and year.
        sb.append(FormatterHelper.parseDateToString(movimentacao.getDataVencimento(), "ddMMyy"));
        sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getValorTitulo(), 13));
        // The bank code comes from the banco field set in the constructor, not from Empresa.
        sb.append(banco.getCodigoBanco());

        // É o prefixo da agência (dependência) cadastrada para operar com o Convênio de Cobrança ou
        // agência que receberá o pagamento do Título nas negociações em que não é possível a seleção
        // automática de agência/conta para débito.
        // Para prefixo de agência (dependência) igual a 9999 preencher Seg.Sel.2 com 99.
        // Não preencher para a liquidação pelo Banco do Brasil (Conta Cativa) e para a opção
        // "Cartão de Crédito".
        sb.append("0000");
        sb.append(" ");
        // Se Código de Seleção Especial 1 preenchido com 99 e o prefixo da
        // agência (dependência) igual a 9999, a preencher com um dos
        // seguintes conteúdos:
        // - 01: Exibe o termo "MEDIANTE AUTORIZAÇÃO"
        // - 02: Exibe o termo "ENTREGA VIA SEDEX"
        // Se Código de Seleção Especial 1 preenchido com 41, a
        // desconsiderar
        sb.append("01");

        sb.append(movimentacao.getAceite().getCodigo());
        sb.append(FormatterHelper.parseDateToString(movimentacao.getDataEmissaoTitulo(), "ddMMyy"));

        // The first instruction is "07" on an entry and "44" on a write-off; any other movement
        // writes two spaces so every later column stays aligned.
        if (codigoMovimentacao.getCodigoMovimentacaoRemessaEnum().equals(CodigoMovimentacaoRemessaEnum.ENTRADA_DE_TITULOS))
            sb.append("07");// Isento
		else if (codigoMovimentacao.getCodigoMovimentacaoRemessaEnum().equals(CodigoMovimentacaoRemessaEnum.PEDIDO_DE_BAIXA))
			sb.append("44"); // Padrão
		else
			sb.append("  ");
		// The second instruction is "00" on an entry and two spaces otherwise.
		if (codigoMovimentacao.getCodigoMovimentacaoRemessaEnum().equals(CodigoMovimentacaoRemessaEnum.ENTRADA_DE_TITULOS))
            sb.append("00");

        else
            sb.append("  ");

        // Interest is written only when a Juros object exists and its value does not equal
        // BigDecimal.ZERO; otherwise thirteen zero-filled columns take its place.
        if (movimentacao.getJuros() != null && !movimentacao.getJuros().getValorJuros().equals(BigDecimal.ZERO)) {
            // A monthly rate is turned into a daily value: title value times rate / 100 / 30 to 2
            // decimals, for example 3.00 on 100.00 becomes 0.10.
            if (Helper.in(movimentacao.getJuros().getCodioJurosMulta(), CodigoJurosMoraEnum.TAXA_MENSAL)) {
                // Small amounts can round away entirely: 10.00 at a rate of 1.00 gives 10.0000 /
                // 3000, about 0.0033, which HALF_UP to two places writes as 0.00.
                sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getValorTitulo().multiply(movimentacao.getJuros().getValorJuros()).divide(new BigDecimal(100 * 30), 2, RoundingMode.HALF_UP), 13));
            } else {
                // Codes other than the monthly rate send the stored value unchanged, with no
                // division.
                sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getJuros().getValorJuros(), 13));
            }
        } else {
            sb.append(FormatterHelper.preencherZeroEsquerda("", 13));
        }

        // A discount writes the due date as its limit date, followed by the amount. With no
        // discount, six and thirteen zero-filled columns keep the same span.
        if (movimentacao.getDesconto() != null && !movimentacao.getDesconto().getValorDesconto().equals(BigDecimal.ZERO)) {
            sb.append(FormatterHelper.parseDateToString(movimentacao.getDataVencimento(), "ddMMyy"));
            // Percentage discounts send that share of the title value, so 5 on 1000.00 becomes 50.00.
            if (Helper.in(movimentacao.getDesconto().getCodioDesconto(), CodigoDescontoEnum.PERCENTUAL_ATE_A_DATA_INFORMADA,
									CodigoDescontoEnum.PERCENTUAL_SOBRE_O_VALOR_NOMINAL_DIA_CORRIDO,
                                    CodigoDescontoEnum.PERCENTUAL_SOBRE_O_VALOR_NOMINAL_DIA_UTIL)) {
                // Rounding is HALF_UP to two places, so 3 on 333.33 gives 999.99 / 100 = 9.9999,
                // written as 10.00.
                sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getValorTitulo().multiply(movimentacao.getDesconto().getValorDesconto()).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP), 13));
            } else {
                sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getDesconto().getValorDesconto(), 13));
            }
        } else {
            sb.append(FormatterHelper.preencherZeroEsquerda("", 6));
			sb.append(FormatterHelper.preencherZeroEsquerda("", 13));
        }

        // Two further amount fields always go out as thirteen zero-filled columns each.
        sb.append(FormatterHelper.preencherZeroEsquerda("", 13));
        sb.append(FormatterHelper.preencherZeroEsquerda("", 13));

        // The payer's document uses the same length rule as the company: 11 characters gives "01",
        // anything else "02".
        sb.append(movimentacao.getSacado().getDocumento().length() == 11 ? "01" : "02");
        sb.append(FormatterHelper.preencherZeroEsquerda(movimentacao.getSacado().getDocumento(), 14));
        // Payer name and address go into fixed-width fields in column order, with a three-space
        // gap after the name.
        sb.append(FormatterHelper.espacoDireita(movimentacao.getSacado().getNome(), 37));
        sb.append("   ");
        sb.append(FormatterHelper.espacoDireita(movimentacao.getSacado().getEndereco().getLogradouro(), 40));
        sb.append(FormatterHelper.espacoDireita(movimentacao.getSacado().getEndereco().getBairro(), 12));
        sb.append(FormatterHelper.preencherZeroEsquerda(movimentacao.getSacado().getEndereco().getCep(), 8));
        sb.append(FormatterHelper.espacoDireita(movimentacao.getSacado().getEndereco().getCidade(), 15));
        sb.append(FormatterHelper.espacoDireita(movimentacao.getSacado().getEndereco().getUf(), 2));
        // Forty zero-filled columns, then the closing "00" and a space, end the body; the base
        // getLinha appends the sequence number after them.
        sb.append(FormatterHelper.preencherZeroEsquerda("", 40));

        sb.append("00");
        sb.append(" ");
        return sb.toString();
    }

    /**
     * Reads fields with String.substring, which counts from zero and excludes the end, so
     * substring(63,80) is the 17 characters at 1-based columns 64 to 80. A line shorter than 292
     * characters makes substring throw StringIndexOutOfBoundsException before any object is
     * returned.
     */
    public static BoletoRetorno leituraLinhaCNAB400(String linha) throws ParseException {

		BoletoRetorno boletoRetorno = new BoletoRetorno();

		boletoRetorno.setNossoNumero(linha.substring(63,80).trim());
		// An unknown code at columns 109 to 110 yields null; the movement code, reason and boleto
		// status are then left unset instead of failing.
		CodigoMovimentacaoRetornoEnum movimentacaoRetorno = CodigoMovimentacaoRetornoBancoDoBrasilCNAB400Enum
				.findByCodigo(linha.substring(108, 110));

		if (movimentacaoRetorno != null) {
			boletoRetorno.setCodigoMovimentoRetorno(movimentacaoRetorno);
			boletoRetorno.setMotivoRetorno(movimentacaoRetorno.getDescricao());
			boletoRetorno.setSituacaoBoleto(movimentacaoRetorno.getSituacaoBoleto());
		}
		boletoRetorno.setValorTitulo(FormatterHelper.stringToBigDecimal(linha.substring(152,165)));
		// Discount and rebate come from adjacent 13-character fields, with the rebate at columns
		// 228 to 240 placed before the discount at 241 to 253.
		boletoRetorno.setValorDesconto(FormatterHelper.stringToBigDecimal(linha.substring(240,253)));
		boletoRetorno.setValorAbatimento(FormatterHelper.stringToBigDecimal(linha.substring(227,240)));
		boletoRetorno.setValorPago(FormatterHelper.stringToBigDecimal(linha.substring(253,266)));
		boletoRetorno.setDataOcorrencia(FormatterHelper.stringToDateDDMMAA(linha.substring(110,116)));
		boletoRetorno.setDataCredito(FormatterHelper.stringToDateDDMMAA(linha.substring(175,181)));
		// The added amount is the sum of the two consecutive 13-character fields at columns 267 to
		// 279 and 280 to 292.
		boletoRetorno.setValorAcrecimo((FormatterHelper.stringToBigDecimal(linha.substring(266,279))).add(FormatterHelper.stringToBigDecimal(linha.substring(279,292))));

		// Every field this layout does not read is set to null explicitly, so the returned object
		// carries only the values parsed above.
		boletoRetorno.setBanco(null);
		boletoRetorno.setLoteServico(null);
		boletoRetorno.setNumeroSequencialRegistro(null);
		boletoRetorno.setNumeroAgencia(null);
		boletoRetorno.setDvAgencia(null);
		boletoRetorno.setNumeroConta(null);
		boletoRetorno.setDvConta(null);
		boletoRetorno.setDvContaAgencia(null);
		boletoRetorno.setCodigoCarteira(null);
		boletoRetorno.setNumeroDocumento(null);
		boletoRetorno.setDataVencimento(null);
		boletoRetorno.setBancoCobradoRecebido(null);
		boletoRetorno.setAgenciaCobradaRecebida(null);
		boletoRetorno.setDvAgenciaCobradaRecebida(null);
		boletoRetorno.setIdentificacaoEmpresa(null);
		boletoRetorno.setCodigoMoeda(null);
		boletoRetorno.setSacadoTipoInscricao(null);
		boletoRetorno.setSacadoNumeroInscricao(null);
		boletoRetorno.setSacadoNome(null);
		boletoRetorno.setNumeroContrato(null);
		boletoRetorno.setValorTarifa(null);
		boletoRetorno.setValorIOF(null);
		boletoRetorno.setValorLiquido(null);
		boletoRetorno.setValorOutrasDespesas(null);
		boletoRetorno.setValorOutrosCreditos(null);

        return boletoRetorno;
    }
}
