/*
 * Holds one Manifesto for the no-argument salvar, remover and isDirty, and forwards period, status
 * and access-key queries to ManifestoRepository, which is obtained from the injector on every
 * call. It also builds the query address for a manifest's QR code from its access key and
 * environment type.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.ManifestoRepository;

import java.util.Date;
import java.util.List;

public class ManifestoService extends VelvonorService<Manifesto> {

    /**
     * Manifest being edited; remover deletes this held object, not one passed in, so it must be
     * set first.
     */
    protected Manifesto manifesto;

    @Override
    protected ManifestoRepository getRepository() {

        return getInjector().getInstance(ManifestoRepository.class);
    }

    public Manifesto getManifesto() {
        return manifesto;
    }

    public void setManifesto(Manifesto manifesto) {
        this.manifesto = manifesto;
    }

    public List<Manifesto> findAll() {
        return getRepository().findAll();
    }

    public List<Manifesto> findAllOptimized(Date dataInicial, Date dataFinal, String status) {
        return getRepository().findAllOptimized(dataInicial, dataFinal, status);
    }

    public List<Manifesto> findAllByChaveAcesso(List<String> chavesAcesso) {
        return getRepository().findAllByChaveAcesso(chavesAcesso);
    }

    public List<Manifesto> findAllByPeriodo(Date dataInicial, Date dataFinal) {
        return getRepository().findAllByPeriodo(dataInicial, dataFinal);
    }

    public List<Manifesto> findAllPeriodoStatus(Date dataInicial, Date dataFinal, String status) {
        return getRepository().findAllPeriodoStatus(dataInicial, dataFinal, status);
    }

    public Manifesto find(Long id) {
        return getRepository().find(id);
    }

    public void salvar() {
        getRepository().saveOrUpdate(manifesto);
    }

    public void salvar(Manifesto manifesto) {
        getRepository().saveOrUpdate(manifesto);
    }

    public void remover() {
        getRepository().delete(manifesto);
    }

    @Override
    public boolean isDirty() {

        return isDirtyObject(manifesto);
    }
    
    /**
     * Concatenates the fixed portal address, the chMDFe parameter with the key and the tpAmb
     * parameter with the environment, in that order. The values are appended as given, with no
     * encoding or validation. Example: key K and environment 2 give the base address followed by
     * chMDFe=K&tpAmb=2.
     */
    public String createQrCode(String chave, String tpAmb) {
        String URL = "https://dfe-portal.svrs.rs.gov.br/mdfe/qrCode?";
        String tagChMDFe = "chMDFe=";
        String tagTpAmb = "&tpAmb=";
        return new StringBuilder().append(URL).append(tagChMDFe).append(chave).append(tagTpAmb).append(tpAmb).toString();
    }
    
    
}
