/*
 * Builds the Safra CNAB 400 trailer data: 367 blanks, the title count in eight digits, the total
 * value in 15 digits and the three-digit remittance number, 393 positions in all.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB400.safra;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.TrailerLoteCNAB400;

import java.math.BigDecimal;

public class TrailerSafraCNAB400 extends TrailerLoteCNAB400 {

    /**
     * Sum of the title values, written as the 15-digit total.
     */
    private BigDecimal valorTotal;
    private String numeroRemessaRetorno;
    private Integer qtdTitulos;

    public TrailerSafraCNAB400(final BancosEnum banco,
                               final String numeroLoteServico,
                               final String quantidadeRegistros,
                               final BigDecimal valorTotal,
                               final String numeroRemessaRetorno,
                               final int qtdTitulos) {
        // Passes null as the second superclass argument; only the bank, lote number and record
        // count are forwarded.
        super(banco, null, numeroLoteServico, quantidadeRegistros);
        this.valorTotal = valorTotal;
        this.numeroRemessaRetorno = numeroRemessaRetorno;
        // The int parameter is autoboxed, so qtdTitulos cannot be null for objects built through
        // this constructor when getDados calls toString on it.
        this.qtdTitulos = qtdTitulos;
    }

    @Override
    protected String getDados() {
        final StringBuilder sb = new StringBuilder();

        sb.append(FormatterHelper.espacoDireita("", 367));
        sb.append(FormatterHelper.preencherZeroEsquerda(qtdTitulos.toString(), 8));
        sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(valorTotal, 15));
        sb.append(FormatterHelper.preencherZeroEsquerda(numeroRemessaRetorno, 3));

        return sb.toString();
    }
}
