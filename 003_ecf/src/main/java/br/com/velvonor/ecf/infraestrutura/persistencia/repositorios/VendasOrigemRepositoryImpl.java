/*
 * Writes rows of the vendasorigem table, each linking an auxiliarvenda id to one fiscal document:
 * an NFC-e, a SAT cupom, or an NF-e. The three insert methods bypass entity mapping. They format
 * the values straight into native SQL and run it with executeUpdate inside
 * @Transactional(log=true). saveOrUpdate and delete go through the EntityManager instead.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscalId;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigemRepository;

import java.util.List;

import javax.persistence.Query;

public class VendasOrigemRepositoryImpl extends EclipselinkRepository implements VendasOrigemRepository {

	@Override
	@Transactional(log=true)
	public void saveOrUpdate(VendasOrigem modelo) {
		// A null id means a new row, so persist; otherwise merge.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional(log=true)
	public void delete(VendasOrigem modelo) {
		getEntityManager().remove(modelo);

	}

	@Override
	public VendasOrigem find(Long id) {
		return null;
	}

	@Override
	public List<VendasOrigem> findAll() {
		return null;
	}

	@Override
	@Transactional(log=true)
	public void insertVendaOrigemAuxiliarNFCe(Long idAuxiliar, Long idNFCe) {
		// @formatter:off
		Query q = getEntityManager().createNativeQuery(String.format("INSERT INTO public.vendasorigem(auxiliarvenda_id, notafiscalconsumidor_id) VALUES (%s, %s)"
							  , idAuxiliar, idNFCe));
		// The affected-row count returned by executeUpdate is discarded.
		q.executeUpdate();
		// @formatter:on
	}

	/**
	 * Same insert as the NFC-e variant, but the document id goes into cupomfiscalsat_id.
	 */
	@Override
	@Transactional(log=true)
	public void insertVendaOrigemAuxiliarCupomSat(Long idAuxiliar, Long idCupomSat) {
		// @formatter:off
		Query q = getEntityManager().createNativeQuery(String.format("INSERT INTO public.vendasorigem(auxiliarvenda_id, cupomfiscalsat_id) VALUES (%s, %s)", idAuxiliar, idCupomSat));
		q.executeUpdate();
		// @formatter:on
		
	}

	/**
	 * An NF-e is keyed by a composite NotaFiscalId, so five columns receive its parts, in column
	 * order: serie, tipoFaturamento, ambiente, empresaId, numero.
	 */
	@Override
	@Transactional(log=true)
	public void insertVendaOrigemAuxiliarNFe(Long idAuxiliar, NotaFiscalId idNFe) {
		// @formatter:off
		Query q = getEntityManager().createNativeQuery(String.format("INSERT INTO public.vendasorigem(auxiliarvenda_id, serie, tipofaturamento, ambiente, empresaid, numero) VALUES (%s, %s, %s, %s, %s, %s)", 
							  idAuxiliar, 
							  idNFe.getSerie(), 
							  idNFe.getTipoFaturamento(), 
							  idNFe.getAmbiente(), 
							  idNFe.getEmpresaId(), 
							  idNFe.getNumero()));
		q.executeUpdate();
		// @formatter:on
		
	}

}
