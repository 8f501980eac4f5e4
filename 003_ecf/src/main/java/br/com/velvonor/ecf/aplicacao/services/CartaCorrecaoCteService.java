/*
 * Builds the nested event objects for a CT-e correction letter from the held CartaCorrecaoCte, and
 * also passes save and lookup calls to the repository. getTProcEvento is the entry point. It wraps
 * a TEvento, which holds an InfEvento, which holds a DetEvento, which holds the EvCCeCTe with the
 * corrections; each private builder fills one level and calls the next. The held letter and its
 * Cte must be set before getTProcEvento is called. The sequence number comes from a repository
 * query and the event time from DateHelper.buscarDataHoraInternet.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.nfe.ConstrutorJaxbAbstract;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.cte.cce.CartaCorrecaoCte;
import br.com.velvonor.ecf.dominio.modelo.cte.cce.CartaCorrecaoCteRepository;
import br.com.velvonor.ecf.dominio.modelo.cte.cce.InformacaoCorrecao;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.EvCCeCTe;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TEvento;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TProcEvento;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CartaCorrecaoCteService extends VelvonorService<CartaCorrecaoCte> {

    /**
     * The letter used by salvar and getTProcEvento. It is set either by the one-argument
     * constructor or by setCartaCorrecaoCte.
     */
    private CartaCorrecaoCte cartaCorrecaoCte;

    @Override
    protected CartaCorrecaoCteRepository getRepository() {
        return getInjector().getInstance(CartaCorrecaoCteRepository.class);
    }

    public CartaCorrecaoCteService(CartaCorrecaoCte cartaCorrecaoCte) {
        this.cartaCorrecaoCte = cartaCorrecaoCte;
    }

    public CartaCorrecaoCteService() {
    }

    public void salvar() {
        getRepository().saveOrUpdate(cartaCorrecaoCte);
    }

    public CartaCorrecaoCte find(Long id) {
        return getRepository().find(id);
    }

    public List<CartaCorrecaoCte> findCartasByCte(Cte cte) {
        return getRepository().findCartasByCte(cte);
    }

    public CartaCorrecaoCte getCartaCorrecaoFrom(Cte cte) {
        return getRepository().getCartaCorrecaoCte(cte);
    }

    public Long getSequencialCartaCorrecao(Cte cte) {
        return getRepository().getSequencialCartaCorrecao(cte);
    }

    public void setCartaCorrecaoCte(CartaCorrecaoCte cartaCorrecaoCte) {
        this.cartaCorrecaoCte = cartaCorrecaoCte;
    }

    public CartaCorrecaoCte getCartaCorrecaoCte() {
        return cartaCorrecaoCte;
    }

    /**
     * Version "4.00" is set here and again on the TEvento and the DetEvento, so all three levels
     * carry the same version.
     */
    public TProcEvento getTProcEvento() {
        TProcEvento procEvento = new TProcEvento();
        procEvento.setEventoCTe(getTEventoCartaCorrecao());
        procEvento.setVersao("4.00");
        return procEvento;
    }

    private TEvento getTEventoCartaCorrecao() {
        TEvento evento = new TEvento();
        evento.setVersao("4.00");
        evento.setInfEvento(getInfEventoCartaCorrecao(cartaCorrecaoCte));
        return evento;
    }

    /**
     * The sequence number is queried once and reused for both the Id and NSeqEvento, so the two
     * always agree. Id example: with event type "110110", key K and sequence 2, the Id is "ID" +
     * "110110" + K + "002". leftPad pads only up to 3 digits, so a sequence of 1000 stays whole.
     * cOrgao and CNPJ come from the logged-in company, while the environment and key come from the
     * letter's CT-e.
     */
    private TEvento.InfEvento getInfEventoCartaCorrecao(CartaCorrecaoCte cartaCorrecao) {
        String chave = cartaCorrecao.getCte().getChaveAcesso();
        Long nrSeqEvento = getSequencialCartaCorrecao(cartaCorrecao.getCte());
        String tpEvento = "110110";
        TEvento.InfEvento infEvento = new TEvento.InfEvento();
        infEvento.setId(new StringBuilder("ID").append(tpEvento).append(chave).append(StringUtils.leftPad(nrSeqEvento.toString(), 3, '0')).toString());
        infEvento.setCOrgao(EmpresaHelper.getEmpresaLogada().getMunicipio().getEstado().getId().toString());
        infEvento.setTpAmb(cartaCorrecao.getCte().getAmbiente());
        infEvento.setCNPJ(EmpresaHelper.getEmpresaLogada().getCnpj());
        infEvento.setChCTe(cartaCorrecao.getCte().getChaveAcesso());
        // The timestamp is fetched through DateHelper.buscarDataHoraInternet and then formatted as
        // UTC by ConstrutorJaxbAbstract.formatarDataUTC.
        infEvento.setDhEvento(ConstrutorJaxbAbstract.formatarDataUTC(DateHelper.buscarDataHoraInternet()));
        infEvento.setNSeqEvento(nrSeqEvento.toString());
        infEvento.setTpEvento(tpEvento);
        infEvento.setDetEvento(getDetEventoCartaCorrecao(cartaCorrecao));
        return infEvento;
    }

    private TEvento.InfEvento.DetEvento getDetEventoCartaCorrecao(CartaCorrecaoCte cartaCorrecao) {
        TEvento.InfEvento.DetEvento detEvento = new TEvento.InfEvento.DetEvento();
        detEvento.setVersaoEvento("4.00");
        detEvento.setCce(getCartaCorrecaoXml(cartaCorrecao));
        return detEvento;
    }

    /**
     * Adds one InfCorrecao per correction, in list order. Group and field carry the tag of their
     * referenced items, and the item number is padded to two digits: 3 becomes "03", while 12
     * stays "12".
     */
    private EvCCeCTe getCartaCorrecaoXml(CartaCorrecaoCte cartaCorrecao) {
        EvCCeCTe cce = new EvCCeCTe();
        cce.setDescEvento(cartaCorrecao.getDescricaoEvento());
        cce.setXCondUso(cartaCorrecao.getCondicaoUso());
        for(InformacaoCorrecao informacao : cartaCorrecao.getCorrecoes()) {
            EvCCeCTe.InfCorrecao inf = new EvCCeCTe.InfCorrecao();
            inf.setGrupoAlterado(informacao.getGrupoAlterado().getTag());
            inf.setCampoAlterado(informacao.getCampoAlterado().getTag());
            inf.setValorAlterado(informacao.getValorAlterado());
            inf.setNroItemAlterado(StringUtils.leftPad(String.valueOf(informacao.getNumeroItemAlterado()), 2, '0'));
            cce.getInfCorrecao().add(inf);
        }
        return cce;
    }

    /**
     * Always returns false, so checks for unsaved changes never flag this service.
     */
    @Override
    public boolean isDirty() {
        return false;
    }

}
