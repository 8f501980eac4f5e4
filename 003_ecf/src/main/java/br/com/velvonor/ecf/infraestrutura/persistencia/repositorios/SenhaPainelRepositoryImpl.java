/*
 * Manages SenhaPainel records, each tied to a lote and a company and, through the lookups below,
 * to an AuxiliarVenda, a NotaFiscalConsumidor or a ContaGourmet. The private getSenhasLote query
 * is limited to the current company and ordered by senha. It feeds both the highest-number lookup
 * and numeroJaSorteado, so a candidate number can be tested against its lot before it is saved.
 * The single-row lookups turn NoResultException into a null return.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.LoteSenhaPainel;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.SenhaPainel;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.SenhaPainelRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class SenhaPainelRepositoryImpl extends EclipselinkRepository implements SenhaPainelRepository {
	
	@Transactional
	@Override
	public void saveOrUpdate(SenhaPainel modelo) {

		// A null id means a new row, so persist keeps the passed object managed; otherwise merge
		// updates through a managed copy.
		if(modelo.getId()!= null){
			getEntityManager().merge(modelo);
		}else{
			getEntityManager().persist(modelo);
		}
		
	}

	@Override
	public void delete(SenhaPainel modelo) {

	}

	@Override
	public SenhaPainel find(Long id) {
		Query q = null;
		
		try {
			q =getEntityManager().createQuery("select c from SenhaPainel c where c.id = :id");
			q.setParameter("id", id);
			return (SenhaPainel) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhuma senha para número informado");
			log.debug(e);
		}
		
		return null;
	}

	@Override
	public List<SenhaPainel> findAll() {
		Query q = getEntityManager().createQuery("select c from SenhaPainel c");
		
		return q.getResultList();
	}
	
	@Override
	public SenhaPainel getUltimaSenhaGerada() {
		Query q = null;
		
		try {
			// Ordered by id descending and capped at one row, this returns the most recently
			// inserted row of any company and any lot, or null when the table is empty.
			q =getEntityManager().createQuery("select c from SenhaPainel c order by c.id desc");
			q.setMaxResults(1);
			return (SenhaPainel) q.getSingleResult();
		} catch (NoResultException e) {
			log.debug(e);
		}
		return null;
	}

	@Override
	public Integer getQuantidadeSenhasLote(LoteSenhaPainel lote) {
		List<SenhaPainel> lista = getSenhasLote(lote);
		if(lista!= null && !lista.isEmpty()){
			// The list is sorted by senha ascending, so the last element holds the highest number,
			// not the count: senhas 1, 2 and 5 give 5. An empty lot gives 0.
			return lista.get(lista.size()-1).getSenha();
		}else{
			return 0;
		}
	}

	@Override
	public boolean numeroJaSorteado(LoteSenhaPainel lote, Integer senha) {
		
		List<SenhaPainel> lista = getSenhasLote(lote);
		if(lista != null){
			 // This is a linear scan over the lot's rows: it returns true as soon as one row holds
			 // the same number, and false for an empty lot.
			 for(SenhaPainel s : lista){
				if(senha.equals(s.getSenha())){
					return true;
				}
			 }
		}
		
		return false;
	}

	private List<SenhaPainel> getSenhasLote(LoteSenhaPainel lote) {
		Query q = null;
		
		try {
			// Both lote and the current company must match, so lots of other companies never
			// affect the count or the duplicate check.
			q =getEntityManager().createQuery("select c from SenhaPainel c where c.lote = :lote and c.empresa = :empresa order by c.senha");
			q.setParameter("lote", lote);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhum lote aberto para a empresa");
			log.debug(e);
		}
		
		return null;
	}

	@Override
	public Integer getSenhaAuxiliarVenda(AuxiliarVenda auxiliar) {
		Query q = null;
		
		try {
			q =getEntityManager().createQuery("select c from SenhaPainel c where c.auxiliarVenda = :auxiliar");
			q.setParameter("auxiliar", auxiliar);
			// setMaxResults(1) keeps getSingleResult from failing when several rows point at the
			// same auxiliar; there is no order by, so which row wins is not fixed.
			q.setMaxResults(1);
			return ((SenhaPainel) q.getSingleResult()).getSenha();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhuma senha para o auxiliar de venda informado");
			log.debug(e);
		}
		
		return null;
	}
	
	@Override
	public Integer getSenhaNFCe(NotaFiscalConsumidor nota) {
		Query q = null;
		
		try {
			q =getEntityManager().createQuery("select c from SenhaPainel c where c.notaFiscalConsumidor = :notaFiscalConsumidor");
			// This is the same one-row cap as for the auxiliar lookup. Calling it before
			// setParameter is fine, because both only configure the query before it runs.
			q.setMaxResults(1);
			q.setParameter("notaFiscalConsumidor", nota);
			return ((SenhaPainel) q.getSingleResult()).getSenha();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhuma senha para a nfc informada");
			log.debug(e);
		}
		
		return null;
	}
	
	@Override
	public Integer getSenhaContaGourmet(ContaGourmet contaGourmet) {
		Query q = null;
		
		try {
			q =getEntityManager().createQuery("select c from SenhaPainel c where c.contaGourmet = :contaGourmet");
			q.setMaxResults(1);
			q.setParameter("contaGourmet", contaGourmet);
			return ((SenhaPainel) q.getSingleResult()).getSenha();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhuma senha para a conta gourmet informado");
			log.debug(e);
		}
		
		return null;
	}
}
