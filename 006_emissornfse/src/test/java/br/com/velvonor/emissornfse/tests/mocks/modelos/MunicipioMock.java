/*
 * Test city record; each getter returns what its setter stored.
 */
package br.com.velvonor.emissornfse.tests.mocks.modelos;

import br.com.velvonor.emissornfse.shared.IEstado;
import br.com.velvonor.emissornfse.shared.IMunicipio;

/**
 * IMunicipio de teste; cada getter devolve o que o setter guardou.
 */
public class MunicipioMock implements IMunicipio {

    /**
     * Boxed, so it stays null unless set.
     */
    private Long id;
    private String nome;
    /**
     * The state object is held by reference and returned unchanged.
     */
    private IEstado estado;
    /**
     * A separate text field, not derived from estado, so the test must keep it consistent with the
     * state's sigla.
     */
    private String municipioSiglaEstado;

    @Override
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getNome() {
        return this.nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    @Override
    public IEstado getEstado() {
        return this.estado;
    }

    public void setEstado(IEstado estado) {
        this.estado = estado;
    }

    @Override
    public String getMunicipioSiglaEstado() {
        return this.municipioSiglaEstado;
    }

    public void setMunicipioSiglaEstado(String municipioSiglaEstado) {
        this.municipioSiglaEstado = municipioSiglaEstado;
    }
}
