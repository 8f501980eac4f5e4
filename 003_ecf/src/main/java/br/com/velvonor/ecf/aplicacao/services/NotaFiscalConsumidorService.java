/*
 * Wraps the repository for consumer invoices (NotaFiscalConsumidor) in a service that also holds
 * one current invoice for editing. Nearly every method forwards to the repository taken from the
 * injector. Some first turn an environment code string into an AmbienteEnum. The no-argument
 * saveOrUpdate and isDirty act on the held invoice, so callers set it first; the overloads that
 * take an invoice work on the argument instead. A static check uses the logged-in company's state
 * and preferences to decide whether the technical-note feature is enabled.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoDevolucao;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidorRepository;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class NotaFiscalConsumidorService extends VelvonorService<NotaFiscalConsumidor> {

    /**
     * Current invoice being edited, read by saveOrUpdate() and isDirty(); it is null until
     * setNotaFiscalConsumidor is called.
     */
    protected NotaFiscalConsumidor notaFiscalConsumidor;

    public NotaFiscalConsumidor getNotaFiscalConsumidor() {
        return notaFiscalConsumidor;
    }

    public void setNotaFiscalConsumidor(NotaFiscalConsumidor notaFiscalConsumidor) {
        this.notaFiscalConsumidor = notaFiscalConsumidor;
    }

    /**
     * Persists the held invoice, so setNotaFiscalConsumidor must be called before this.
     */
    public void saveOrUpdate(){
        getRepository().saveOrUpdate(notaFiscalConsumidor);
    }

    /**
     * Persists the given invoice and leaves the held one unchanged.
     */
    public void saveOrUpdate(NotaFiscalConsumidor notaFiscalConsumidor){
        getRepository().saveOrUpdate(notaFiscalConsumidor);
    }

    /**
     * The repository is resolved from the injector on every call rather than kept in a field, so
     * whatever binding the injector holds at that moment is used.
     */
    @Override
    protected NotaFiscalConsumidorRepository getRepository() {
        return getInjector().getInstance(NotaFiscalConsumidorRepository.class);
    }

    public List<NotaFiscalConsumidor> getNotasFiscaisCancelaveis() {
        return getRepository().getNotasFiscaisCancelaveis();
    }

    public List<NotaFiscalConsumidor> getNotasFiscaisCancelaveisComSubstituicao() {
        return getRepository().getNotasFiscaisCancelaveisComSubstituicao();
    }

    public List<NotaFiscalConsumidor> getNotasFiscaisCancelaveisSubstituta(Date emissaoNota, BigDecimal valorTotal, ClienteFornecedor destinatario) {
        return getRepository().getNotasFiscaisCancelaveisSubstituta(emissaoNota, valorTotal, destinatario);
    }

    public List<NotaFiscalConsumidor> getNotasFiscaisInutilizaveis() {
        return getRepository().getNotasFiscaisInutilizaveis();
    }

    public List<NotaFiscalConsumidor> getNotasFiscaisPeriodo(Date dataInicial, Date dataFinal) {
        return getRepository().getNotasFiscaisPeriodo(dataInicial, dataFinal);
    }

    public List<NotaFiscalConsumidor> getNotasFiscaisProduto(Date dataInicial, Date dataFinal, Long IdProduto) {
        return getRepository().getNotasFiscaisProduto(dataInicial, dataFinal, IdProduto);
    }

    public List<NotaFiscalConsumidor> getNotasFiscaisPeriodoStatus(Date dataInicial, Date dataFinal, String status) {
        return getRepository().getNotasFiscaisPeriodoStatus(dataInicial, dataFinal, status);
    }

    public List<NotaFiscalConsumidor> getNotasFiscaisPeriodoStatusRetificacao(Date dataInicial, Date dataFinal, String status) {
        return getRepository().getNotasFiscaisPeriodoStatusRetificacao(dataInicial, dataFinal, status);
    }


    /**
     * Delegates to the repository's getNotasFiscaisInutilizadaPeriodo query for the given period.
     */
    public List<NotaFiscalConsumidor> findNotasFiscaisInutilizarPeriodo(Date dataInicial, Date datafinal) {
        return getRepository().getNotasFiscaisInutilizadaPeriodo(dataInicial, datafinal);
    }

    public Long getQuantidadeNotasFiscaisInutilizaveisPeriodo(Date dataInicial, Date datafinal) {
        return getRepository().getQuantidadeNotasFiscaisInutilizaveisPeriodo(dataInicial, datafinal);
    }

    public List<NotaFiscalConsumidor> findAll() {
        return getRepository().findAll();
    }

    public List<NotaFiscalConsumidor> findAllOptimized(Date dataInicial, Date datafinal, String status, Long idProduto) {
        return getRepository().findAllOptimized(dataInicial, datafinal, status, idProduto);
    }

    /**
     * Maps the environment code through AmbienteEnum.findAmbienteByCodigo, then does the same
     * lookup as the AmbienteEnum overload below.
     */
    public NotaFiscalConsumidor getUltimaNotaFiscal(Integer nfcSerie, String ambiente) {
        return getRepository().getUltimaNotaFiscal(nfcSerie, AmbienteEnum.findAmbienteByCodigo(ambiente));
    }

    public NotaFiscalConsumidor getUltimaNotaFiscal(Integer nfcSerie, AmbienteEnum ambiente) {
        return getRepository().getUltimaNotaFiscal(nfcSerie, ambiente);
    }

    /**
     * Uses the same code-to-enum mapping as getUltimaNotaFiscal, but returns the repository's Long
     * instead of the invoice entity.
     */
    public Long getUltimaNotaFiscalConsumidor(Integer nfcSerie, String ambiente) {
        return getRepository().getUltimaNotaFiscalConsumidor(nfcSerie, AmbienteEnum.findAmbienteByCodigo(ambiente));
    }

    public Long getUltimaNotaFiscalConsumidor(Integer nfcSerie, AmbienteEnum ambiente) {
        return getRepository().getUltimaNotaFiscalConsumidor(nfcSerie, ambiente);
    }

    public List<NotaFiscalConsumidor> findNotaFiscalContingenciaPendente(Date dataInicial, Date dataFinal) {
        return getRepository().findNotaFiscalContingenciaPendente(dataInicial, dataFinal);
    }

    public Long findQuantidadeNotaFiscalContingenciaPendente() {
        return getRepository().findQuantidadeNotaFiscalContingenciaPendente();
    }

    public NotaFiscalConsumidor findNotaFiscal(Long id) {
        return getRepository().getNotaFiscalConsumidor(id);
    }

    /**
     * Unlike getUltimaNotaFiscal, this passes the environment code to the repository as the raw
     * string, not mapped to AmbienteEnum.
     */
    public NotaFiscalConsumidor findNotaFiscal(Long id, String ambiente) {
        return getRepository().getNotaFiscalConsumidor(id, ambiente);
    }

    public Boolean isExisteNota(String ambiente, Integer serie, Long numeroNotaFiscal) {
        return getRepository().isExisteNota(ambiente, serie, numeroNotaFiscal);
    }

    public NotaFiscalConsumidor getUltimaNotaEmitida() {
        return getRepository().getUltimaNotaEmitida();
    }

    public NotaFiscalConsumidor findByConsignacaoDevolucao(ConsignacaoDevolucao consignacaoDevolucao) {
        return getRepository().findByConsignacaoDevolucao(consignacaoDevolucao);
    }

    /**
     * Looks up by consignment-return id and is typed as Object, so callers must cast the result.
     */
    public Object findByConsignacaoDevolucao(Long id) {
        return getRepository().findByConsignacaoDevolucao(id);
    }

    public NotaFiscalConsumidor findByDelivery(Delivery delivery){
        return getRepository().findByDelivery(delivery);
    }

    /**
     * Dirty check against the held invoice; isDirty(NotaFiscalConsumidor) checks any other
     * instance the same way.
     */
    @Override
    public boolean isDirty() {
        return isDirtyObject(this.notaFiscalConsumidor);
    }

    public boolean isDirty(NotaFiscalConsumidor notaFiscalConsumidor) {
        return isDirtyObject(notaFiscalConsumidor);
    }

    /**
     * Returns true for any company whose state is Minas Gerais, whatever its preferences;
     * otherwise it returns true only when the NFC environment preference equals HOMOLOGACAO.
     * Outside Minas Gerais, getAmbienteNfc must be non-null because equals is called on it.
     * Example: a company in another state set to HOMOLOGACAO gets true, and the same company set
     * to any other environment gets false.
     */
    public static boolean isLiberadoNotaTecnica(NotaFiscalConsumidor nfce){
        Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
        if(EmpresaHelper.getEstadoEmpresaLogada().isMinasGerais()){
            return true;
        }
        return preferencia.getAmbienteNfc().equals(AmbienteEnum.HOMOLOGACAO);
    }

}
