/*
 * Test state record with id, name, abbreviation and country; each getter returns what its setter
 * stored.
 */
package br.com.velvonor.emissornfse.tests.mocks.modelos;

import br.com.velvonor.emissornfse.shared.IEstado;
import br.com.velvonor.emissornfse.shared.IPais;

/**
 * IEstado de teste; cada getter devolve o que o setter guardou.
 */
public class EstadoMock implements IEstado {

    private Long id;
    private String nome;
    /**
     * Kept as given, with no upper-casing or length check.
     */
    private String sigla;
    /**
     * Held by reference and returned as the same object.
     */
    private IPais pais;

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
    public String getSigla() {
        return this.sigla;
    }

    public void setSigla(String sigla) {
        this.sigla = sigla;
    }

    @Override
    public IPais getPais() {
        return this.pais;
    }

    public void setPais(IPais pais) {
        this.pais = pais;
    }
}
