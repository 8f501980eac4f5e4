/*
 * Manages the settings record of the logged-in company through the injected repository. The held
 * instance starts as a new, empty ParametrosEmpresa, so saveOrUpdate and isDirty work on that
 * blank object until setParametrosEmpresa replaces it.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.empresa.ParametrosEmpresa;
import br.com.velvonor.ecf.dominio.modelo.empresa.ParametrosEmpresaRepository;

import javax.persistence.NoResultException;

public class ParametrosEmpresaService extends VelvonorService<ParametrosEmpresa> {

    private ParametrosEmpresa parametrosEmpresa;

    public ParametrosEmpresaService() {
        parametrosEmpresa = new ParametrosEmpresa();
    }

    /**
     * Looks the record up by the logged-in company's own id, and declares the JPA
     * NoResultException, which is raised when a query finds no row.
     */
    public ParametrosEmpresa find() throws NoResultException{
        Empresa empresaLogada = EmpresaHelper.getEmpresaLogada();
        return getRepository().find(empresaLogada.getId());
    }

    @Override
    protected ParametrosEmpresaRepository getRepository() {
        return getInjector().getInstance(ParametrosEmpresaRepository.class);
    }

    public void saveOrUpdate() {
        getRepository().saveOrUpdate(parametrosEmpresa);
    }

    @Override
    public boolean isDirty() {
        return isDirtyObject(parametrosEmpresa);
    }

    public ParametrosEmpresa getParametrosEmpresa() {
        return parametrosEmpresa;
    }

    public void setParametrosEmpresa(ParametrosEmpresa parametrosEmpresa) {
        this.parametrosEmpresa = parametrosEmpresa;
    }
}
