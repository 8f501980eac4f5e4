/*
 * Builds one line describing a document referenced by an access key. Most fields are cut from
 * fixed positions in that key, and the rest come from the note, the client or supplier, and the
 * issue date. getLinha appends the fields in a fixed order, so that order decides the column
 * layout.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.ClassId;
import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.notaReferenciada.ChaveAcessoReferenciada;

import java.util.Date;

public class RegistroC113 extends Registro {

    private NotaFiscal nota;
    private Date dataEmissao;
    private ClienteFornecedor cli;
    private ChaveAcessoReferenciada chaveReferenciada;

    public RegistroC113(NotaFiscal nota, Date dataEmissao, ClienteFornecedor cli, ChaveAcessoReferenciada chaveReferenciada) {
        this.nota = nota;
        this.dataEmissao = dataEmissao;
        this.cli = cli;
        this.chaveReferenciada = chaveReferenciada;
    }

    private String getIndicadorOp() {
        // Uses the text form of the note's billing type, so that object's toString decides the
        // output.
        return nota.getNotaFiscalId().getTipoFaturamento().toString();
    }

    private String getIndicadorDoEmitente() {
        return "0";
    }

    private String getCliente() {
        // ClassId builds the identifier from the client's id and the CLIENTEFORNECEDOR type; a
        // null cli throws here.
        return ClassId.getId(cli.getId(), ClassId.CLIENTEFORNECEDOR);
    }

    private String getCodDocumento() {
        // The key must hold at least 34 characters, or the substrings here and below throw
        // StringIndexOutOfBoundsException. Indexes 20 to 21 give two characters, 22 to 24 give
        // three and 25 to 33 give nine.
        return chaveReferenciada.getChaveAcesso().substring(20, 22);
    }

    private String getSerieNF() {
        return chaveReferenciada.getChaveAcesso().substring(22, 25);
    }

    private String getSubSerie() {
        // The empty value still takes its own position in the line.
        return "";
    }

    private String getNumeroNF() {
        return chaveReferenciada.getChaveAcesso().substring(25, 34);
    }

    /**
     * Dates are formatted day-month-year by the inherited formatter.
     */
    private String getData() {
        return formatarDiaMesAno(dataEmissao);
    }

    private String getChave() {
        return chaveReferenciada.getChaveAcesso();
    }

    @Override
    public String getLinha() {
        append(getRegistro());
        append(getIndicadorOp());
        append(getIndicadorDoEmitente());
        append(getCliente());
        append(getCodDocumento());
        append(getSerieNF());
        append(getSubSerie());
        append(getNumeroNF());
        append(getData());
        append(getChave());
        return getLinhaResultado().toString();
    }
}
