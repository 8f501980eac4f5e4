/*
 * Keeps one current digital certificate for saveOrUpdate, delete and isDirty, and passes lookups
 * through to the repository. Unlike the inherited getInjector() used by the sibling services, it
 * fetches the repository through InjectorHelper.getInjector().
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigitalRepository;

import java.util.List;

public class CertificadoDigitalService extends VelvonorService<CertificadoDigital> {

    private CertificadoDigital certificado;

    public CertificadoDigital getCertificado() {
        return certificado;
    }

    public void setCertificado(CertificadoDigital certificado) {
        this.certificado = certificado;
    }

    @Override
    protected CertificadoDigitalRepository getRepository() {
        return InjectorHelper.getInjector().getInstance(CertificadoDigitalRepository.class);
    }

    public List<CertificadoDigital> findAll() {
        return getRepository().findAll();
    }

    public CertificadoDigital find(Long id) {
        return getRepository().find(id);
    }

    /**
     * Takes a company id rather than a certificate id and returns the single certificate the
     * repository finds for it.
     */
    public CertificadoDigital findByEmpresa(Long id) {
        return getRepository().findByEmpresa(id);
    }

    public void saveOrUpdate() {
        getRepository().saveOrUpdate(certificado);
    }

    public void delete() {
        getRepository().delete(certificado);
    }
    
    @Override
    public boolean isDirty() {
        return isDirtyObject(certificado);
    }

}
