/*
 * Passes NCM reads and saves to the repository, including queries limited to currently valid
 * entries and lookup by number plus exception. It also reports the latest parameter version as
 * text. isDirty always returns false because no entity is held.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCMRepository;

import java.math.BigDecimal;
import java.util.List;

/**
 * <p>
 * Implementacao de servi√ßo para manipular acesso ao reposit√≥rio.
 * </p>
 */
public class NCMService extends VelvonorService<NCM> {

    public void saveOrUpdate(NCM model) {
        getRepository().saveOrUpdate(model);
    }

    public List<NCM> findAllVigenteByNumero(String numero) {
        return getRepository().findAllVigenteByNumero(numero);
    }

    public List<NCM> findAllVigente() {
        return getRepository().findAllVigente();
    }

    public List<NCM> findAll() {
        return getRepository().findAll();
    }

    public NCM getByNumeroExcecaoVigente(String numero, String excecao) {
        return getRepository().findVigenteByNumeroExcecao(numero, excecao);
    }


    @Override
    protected NCMRepository getRepository() {
        return getInjector().getInstance(NCMRepository.class);
    }

    /**
     * The repository's BigDecimal is turned into text with toString, which keeps its scale, so
     * 3.10 becomes "3.10". The result is null when no version is stored.
     */
    public String getUltimaVersaoParametro() {
        BigDecimal versaoParametro = getRepository().getUltimaVersaoParametro();
        if (versaoParametro != null) {
            return versaoParametro.toString();
        }
        return null;
    }

    @Override
    public boolean isDirty() {
        return false;
    }
}
