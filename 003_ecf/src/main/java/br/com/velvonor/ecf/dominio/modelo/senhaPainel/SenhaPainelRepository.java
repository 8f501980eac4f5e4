/*
 * Repository contract for SenhaPainel, bound by Guice to SenhaPainelRepositoryImpl; its queries
 * cover the latest ticket, counts and repeat checks per batch, and the number tied to a sale, an
 * NFC-e or a gourmet account.
 */
package br.com.velvonor.ecf.dominio.modelo.senhaPainel;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.SenhaPainelRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(SenhaPainelRepositoryImpl.class)
public interface SenhaPainelRepository extends BasicRepository<SenhaPainel> {

	public SenhaPainel getUltimaSenhaGerada();

	/**
	 * Counts tickets of one batch; returned as an Integer rather than a primitive.
	 */
	public Integer getQuantidadeSenhasLote(LoteSenhaPainel lote);

	/**
	 * Checks a candidate number against the given batch only, so the same number can appear again
	 * in another batch.
	 */
	public boolean numeroJaSorteado(LoteSenhaPainel lote, Integer senha);

	public Integer getSenhaAuxiliarVenda(AuxiliarVenda auxiliar);

	public Integer getSenhaNFCe(NotaFiscalConsumidor nota);

	public Integer getSenhaContaGourmet(ContaGourmet contaGourmet);
}
