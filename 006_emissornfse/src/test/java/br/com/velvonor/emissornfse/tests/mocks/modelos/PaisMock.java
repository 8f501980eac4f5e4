/*
 * Fixed test IPais: both getters return constants and there is nothing to set.
 */
package br.com.velvonor.emissornfse.tests.mocks.modelos;

import br.com.velvonor.emissornfse.shared.IPais;

/**
 * IPais de teste: o Brasil.
 */
public class PaisMock implements IPais {

    @Override
    public Long getId() {
        return 1058L;
    }

    @Override
    public String getNome() {
        return "Brasil";
    }
}
