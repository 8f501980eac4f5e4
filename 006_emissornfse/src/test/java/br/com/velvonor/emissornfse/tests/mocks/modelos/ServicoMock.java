/*
 * Plain IServico implementation for tests with five String fields, each read by an overridden
 * getter and written by a matching setter that does no checks. A getter returns null until its
 * setter is called, and any value, including null or empty, is stored as given.
 * MokcsProvedorMaringa fills it field by field.
 */
package br.com.velvonor.emissornfse.tests.mocks.modelos;

import br.com.velvonor.emissornfse.shared.IServico;

public class ServicoMock implements IServico {

    private String codigoServicoNfse;
    private String codigoSubServicoNfse;
    private String codigoAtividade;
    /**
     * Set to null in the Maringa fixture and read only through getCodigoServicoSaoPaulo.
     */
    private String codigoServicoSaoPaulo;
    private String descricao;

    @Override
    public String getCodigoServicoNfse() {
        return this.codigoServicoNfse;
    }

    public void setCodigoServicoNfse(String codigoServicoNfse) {
        this.codigoServicoNfse = codigoServicoNfse;
    }

    @Override
    public String getCodigoSubServicoNfse() {
        return this.codigoSubServicoNfse;
    }

    public void setCodigoSubServicoNfse(String codigoSubServicoNfse) {
        this.codigoSubServicoNfse = codigoSubServicoNfse;
    }

    @Override
    public String getCodigoAtividade() {
        return this.codigoAtividade;
    }

    public void setCodigoAtividade(String codigoAtividade) {
        this.codigoAtividade = codigoAtividade;
    }

    @Override
    public String getCodigoServicoSaoPaulo() {
        return this.codigoServicoSaoPaulo;
    }

    public void setCodigoServicoSaoPaulo(String codigoServicoSaoPaulo) {
        this.codigoServicoSaoPaulo = codigoServicoSaoPaulo;
    }

    @Override
    public String getDescricao() {
        return this.descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
