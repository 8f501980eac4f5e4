/*
 * Manages departments through DepartamentoRepository: saving and removing the department held in
 * the departamento field, listing and filtering, and checking that its code or description is not
 * already used by another record. It also computes the next free code and builds a label-to-id map
 * from the optimized active list.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProdutoControle;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.departamento.DepartamentoRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DepartamentoService extends VelvonorService<Departamento> {

	protected Departamento departamento;

	@Override
	protected DepartamentoRepository getRepository() {
		return getInjector().getInstance(DepartamentoRepository.class);
	}
	
	public void salvar(){
		getRepository().saveOrUpdate(departamento);
	}
	
	public void remover() {
		getRepository().delete(departamento);
	}
	
	public List<Departamento> findAll(){
		return getRepository().findAll();
	}
	
	@SuppressWarnings({ "rawtypes" })
	public List<Departamento> findAllOptimized(boolean ativo){
		return getRepository().findAllOptimized(ativo);
	}
	public List<Departamento> findAll(Empresa empresa){
		return getRepository().findAll(empresa);
	}
	
	public List<Departamento> findAllDesativo(){
		return getRepository().findAllDesativo();
	}
	
	public List<Departamento> findAllFilter(String filter){
		return getRepository().findAllFilter(filter);
	}
	
	public List<Departamento> findByCodigo(Long codigo){
		return getRepository().findByCodigo(codigo);
	}
	
	public Departamento find(Long id){
		return getRepository().find(id);
	}
	
	public String[] getDepartamentoAutoComplete(){
		return getRepository().getDepartamentoAutoComplete();
	}
	
	public Long retonaProximoCodigo(){
		Long ultimoCodigo = this.getRepository().retornaUltimoCodigo();
		// Adds one to the highest stored code, or starts at 1 when none exists; a last code of 41
		// yields 42.
		return ultimoCodigo != null ? ultimoCodigo+1 : 1;
	}
	
	public boolean isDescricaoCadastrado(){
		// The description is trimmed before the lookup, so the held department and its description
		// must both be non-null.
		Departamento dep = getRepository().isDescricaoCadastrado(departamento.getDescricao().trim());
			
		if(dep==null){
			return false;
		}else{
				// A match with the same id is the department being edited, so it is not a
				// duplicate; for a new department (null id), any match counts as taken.
				if(this.departamento.getId()!=null && this.departamento.getId().equals(dep.getId())){
					return false;
				}else{
					return true;
				}
		}
		
	}
	
	public boolean isCodigoCadastrado(){
		Departamento dep = getRepository().isCodigoCadastrado(departamento.getCodigo());
			
		if(dep==null){
			return false;
		}else{
				// Same rule as the description check: only a match with a different id, or any
				// match for an unsaved department, counts as already used.
				if(departamento.getId()!=null && departamento.getId().equals(dep.getId())){
					return false;
				}else{
					return true;
				}
		}
		
	}
	
	public AdicionalProdutoControle findAdicionalDoDepartamento(AdicionalProduto adicional, Departamento departamento){
		return getRepository().findAdicionalDoDepartamento(adicional, departamento);
	}
	
	public Departamento getDepartamento() {
		return departamento;
	}

	public void setDepartamento(Departamento departamento) {
		this.departamento = departamento;
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(departamento);
	}
	
	@SuppressWarnings({ "rawtypes" })
	public Map<String, Long> getMapDepartamento() {
		Map<String, Long> descricao = new HashMap<String, Long>();
		// Rows come back as Object arrays instead of entities, which is why each one is cast
		// below.
		List<?> departamentos = findAllOptimized(true);
		for (Object dep : departamentos) {
			Object obj[] = (Object[]) dep;
			// Index 2 and index 1 form the key and index 0 is parsed as the id, so a row [5, "A",
			// "10"] maps "10 - A" to 5; a repeated key keeps the last row's id, and a non-numeric
			// index 0 throws NumberFormatException.
			descricao.put(obj[2].toString()+ " - " + obj[1].toString(), Long.parseLong(obj[0].toString()));
		}
		return descricao;
	}

}
