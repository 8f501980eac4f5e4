/*
 * Holds one LoteNfse for saveOrUpdate and isDirty and builds new NFS-e lots for the logged-in
 * company. getNovoLoteNfse reads the company from EmpresaHelper and the preferences from both
 * PreferenciaService and PreferenciaHelper, so those must be ready before it runs.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.LoteNfse;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.LoteNfseRepository;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;

import java.util.ArrayList;
import java.util.List;

public class LoteNfseService extends VelvonorService<LoteNfse> {

    private LoteNfse lote;

    public LoteNfse getLote () {
        return lote;
    }

    public LoteNfseService setLote (LoteNfse lote) {
        this.lote = lote;
        return this;
    }

    @Override
    protected LoteNfseRepository getRepository () {
        return InjectorHelper.getInjector().getInstance(LoteNfseRepository.class);
    }

    public List<LoteNfse> findAll () {
        return getRepository().findAll();
    }

    public LoteNfse find (Long idLote) {
        return getRepository().find(idLote);
    }

    public void saveOrUpdate () {
        getRepository().saveOrUpdate(lote);
    }
    
    public Long findProximoLote (AmbienteNFSeEnum ambiente) {
        return getRepository().findProximoLote(ambiente);
    }

    @Override
    public boolean isDirty () {
        return isDirtyObject(lote);
    }

    /**
     * The lot number is the larger of the repository's next number for the configured NFS-e
     * environment and the preferred starting number. Example: next 15 with preference 100 gives
     * 100, next 120 with preference 100 gives 120, and a null preference uses the repository
     * value. The new lot starts with an empty note list and a count of one RPS, and it is not
     * saved here.
     */
    public LoteNfse getNovoLoteNfse () {
        LoteNfse loteNfse = new LoteNfse();

        loteNfse.setEmpresa(EmpresaHelper.getEmpresaLogada());
        loteNfse.setNotaFiscalServico(new ArrayList<>());
        Long proximoLote = findProximoLote(new PreferenciaService().find().getAmbienteNfse());
        Long preferenciaLote = PreferenciaHelper.getPreferenciaEmpresaLogada().getNumInicialLoteRps();
        if (preferenciaLote != null && preferenciaLote > proximoLote) {
            loteNfse.setNumeroLote(preferenciaLote);
        } else {
            loteNfse.setNumeroLote(proximoLote);
        }
        loteNfse.setPrestador(EmpresaHelper.getEmpresaLogada().getCliFor());
        loteNfse.setQuantidadeRps(1l);
        return loteNfse;
    }
}
