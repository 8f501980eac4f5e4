/*
 * Builds one line describing how a fiscal document is paid. The payment type is mapped to a
 * two-character code, and a free description is written only for types outside that mapping. The
 * other fields come from the payment record's installment count and total.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.FormaPagamentoDocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;

public class RegistroC140 extends Registro {

    private final FormaPagamentoDocumentoFiscal forma;

    public RegistroC140(FormaPagamentoDocumentoFiscal doc) {
        this.forma = doc;
    }

    /**
     * Always 1.
     */
    public Integer getIndicadorEmitente() {
        return 1;
    }

    /**
     * DUPLICATA gives "00", CHEQUE gives "01" and anything else gives "99". A null payment type
     * throws a NullPointerException at equals.
     */
    public String getIndicadorTipoTitulo() {
        if (forma.getFormaPagamento().equals(FormaPagamentoEnum.DUPLICATA)) {
            return "00";
        } else if (forma.getFormaPagamento().equals(FormaPagamentoEnum.CHEQUE)) {
            return "01";
        } else {
            return "99";
        }
    }

    public String getDescricaoTitulo() {
        // Recomputes the type code, so a description appears only for code "99". For example,
        // CHEQUE gives "01" and an empty description.
        if (getIndicadorTipoTitulo().equals("99")) {
            return forma.getFormaPagamento().getDescricaoForma();
        } else {
            return "";
        }
    }

    public String getNumeroTitulo() {
        // Always "1", whatever the installment count.
        return "1";
    }

    public String getQuantidadeParcelas() {
        return forma.getQuantidadeParcelas();
    }

    public String getValorTitulo() {
        // The total is written with two decimal places by the inherited formatter.
        return formatarValorDuasCasas(forma.getValorTotal());
    }

    @Override
    public String getLinha() {
        append(getRegistro());
        append(getIndicadorEmitente());//IND_EMIT
        append(getIndicadorTipoTitulo());//TIPO
        append(getDescricaoTitulo());//DESCROÇÃO
        append(getNumeroTitulo());//NUMERO
        append(getQuantidadeParcelas());//QUANTIDADE_PARC
        append(getValorTitulo());//VALOR_TITULO
        return getLinhaResultado().toString();
    }
}
