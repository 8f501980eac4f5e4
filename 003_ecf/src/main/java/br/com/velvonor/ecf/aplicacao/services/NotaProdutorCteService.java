/*
 * Thin CRUD service for producer notes attached to a CT-e. It holds one NotaProdutorCte, saves or
 * deletes it through a NotaProdutorCteRepository looked up from the injector, and reports
 * dirtiness on that held note.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cte.NotaProdutorCte;
import br.com.velvonor.ecf.dominio.modelo.cte.NotaProdutorCteRepository;

import java.util.List;

public class NotaProdutorCteService extends VelvonorService<NotaProdutorCte> {
    
    /**
     * No constructor initialises this field, so setNotaProdutor must be called before salvar,
     * excluir or isDirty act on a real note.
     */
    private NotaProdutorCte notaProdutor;
    
    public void salvar() {
        getRepository().saveOrUpdate(notaProdutor);
    }
    
    public List<NotaProdutorCte> findAll() {
        return getRepository().findAll();
    }
    
    public NotaProdutorCte find(Long id) {
        return getRepository().find(id);
    }
    
    public void excluir() {
        getRepository().delete(notaProdutor);
    }
    
    @Override
    protected NotaProdutorCteRepository getRepository() {
        return getInjector().getInstance(NotaProdutorCteRepository.class);
    }
    
    @Override
    public boolean isDirty() {
        return isDirtyObject(notaProdutor);
    }
    
    public NotaProdutorCte getNotaProdutor() {
        return notaProdutor;
    }
    
    public void setNotaProdutor(NotaProdutorCte notaProdutor) {
        this.notaProdutor = notaProdutor;
    }
    
}
