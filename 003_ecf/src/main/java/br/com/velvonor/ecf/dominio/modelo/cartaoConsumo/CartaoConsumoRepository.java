/*
 * Declares CartaoConsumo queries on top of BasicRepository, returning single cards, lists, Long
 * counts or numbers and a Boolean; the interface holds no logic of its own.
 */
package br.com.velvonor.ecf.dominio.modelo.cartaoConsumo;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.CartaoConsumoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

/**
 * Guice supplies CartaoConsumoRepositoryImpl unless an explicit binding replaces it.
 */
@ImplementedBy(CartaoConsumoRepositoryImpl.class)
public interface CartaoConsumoRepository extends BasicRepository<CartaoConsumo> {

	public List<CartaoConsumo> findAllDesativados();

	public Long findUltimoNumeroInterno();

	public CartaoConsumo findByNumero(String codigo, Long numero);

	public CartaoConsumo numeroEmUso(String codigo, Long numero);

	public CartaoConsumo findByNumeroInterno(Long numero);

	public Boolean findCartaoOcupado(CartaoConsumo cartao);

	public Long findCartoesEmUso();

	public Long findTotalCartoesLivres();

	public List<CartaoConsumo> findAllLivres();

	public List<CartaoConsumo> findAllEmUso();

	/**
	 * Overloads findAllEmUso with a card argument, so an implementation must provide both
	 * variants.
	 */
	public List<CartaoConsumo> findAllEmUso(CartaoConsumo cartao);

	public CartaoConsumo findNumeroInterno(Long numeroInterno);

	public List<CartaoConsumo> findFiltro(String buscaNome);

	public Long findProximoNumero();
}
