package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.localizacao.MunicipioRepository;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Implementacao de servi√ßo para manipular acesso aos
 * cidades do sistema.</p>
 */
public class MunicipioService extends VelvonorService<Municipio> {

    /**
     * <p>Consulta uma cidade pelo nome e sigla do seu estado.</p>
     */
    public Municipio getByCidadeEstado(String cidade, String estado) {
        return getRepository().getByCidadeEstado(cidade, estado);
    }

    /**
     * <p>Busca todas as cidades de um determinado estado.</p>
     */
    public List<Municipio> findByEstado(Estado estado) {
        return getRepository().findByEstado(estado);
    }

    /**
     * <p>Consulta uma cidade pelo seu nome e sigla do estado asociado.</p>
     */
    public Municipio getByCidadeEstadoSigla(String cidade, String estado) {
        return getRepository().getByCidadeEstadoSigla(cidade, estado);
    }

    public Municipio findCidadeCod(Long id){
        return getRepository().find(id);
    }
    public Municipio getByCidadeEstadoSiglaQueryNativa(String cidade, String estado) {
        return getRepository().getByCidadeEstadoSiglaQueryNativa(cidade, estado);
    }

    /**
     * <p>M√©todo para retornar todas as cidades.</p>
     */
    public List<Municipio> findAll() {
        return getRepository().findAll();
    }

    /**
     * <p>M√©todo para retornar a lista de nomes para compor o proposal t√©xtual.</p>
     */
    public String[] getListaProposal() {
        return getListNomeCidades(findAll());
    }

    /**
     * <p>M√©todo para retornar a lista de nomes para compor o proposal t√©xtual.</p>
     */
    public String[] getListaProposal(Estado estado) {
        return getListNomeCidades(findByEstado(estado));
    }

    /**
     * <p>M√©todo para retornar a cidade por seu c√≥digo do IBGE.</p>
     */
    public Municipio getByCodigoIBGE(String id){
        // The code must be numeric, otherwise NumberFormatException is thrown. It is then looked
        // up as the municipality's primary key.
        return getByCodigoIBGE(new Long(id));
    }

    /**
     * <p>MÈtodo para retornar a cidade por seu cÛdigo do IBGE.</p>
     */
    public Municipio getByCodigoIBGE(Long id){
        return getRepository().find(id);
    }

    /**
     * <p>M√©todo para retornar um municipio pelo seu id.</p>
     */
    public Municipio find(Long id) {
        return getRepository().find(id);
    }

    @Override
    protected MunicipioRepository getRepository() {
        return InjectorHelper.getInjector().getInstance(MunicipioRepository.class);
    }

    /**
     * <p>M√©todo para retornar se a o objeto foi modificado.
     * Este servi√ßo n√£o verifica modifica√ß√µes e sempre retorna false.</p>
     */
    @Override
    public boolean isDirty() {
        // Always false, so changes to a municipality are never reported as unsaved.
        return false;
    }

    /**
     * <p>M√©todo para retornar um mapa dos municipios indexados pelo
     * nome com a sigla do estado.</p>
     */
    public Map<String, Municipio> getMapMunicipio() {
        Map<String, Municipio> municipios = new HashMap<String, Municipio>();

        for (Municipio m : findAll()) {
            municipios.put(m.getMunicipioSiglaEstado(), m);
        }

        return municipios;
    }

    /**
     * <p>M√©todo para transformar a lista de municipios para uma lista de Strings com o nome compl.</p>
     */
    public String[] getListNomeCidades(List<Municipio> municipios) {
        List<String> nomes = Lists.newArrayList();
        for (Municipio m : municipios) {
            nomes.add(m.getMunicipioSiglaEstado());
        }

        return nomes.toArray(new String[nomes.size()]);
    }

}
