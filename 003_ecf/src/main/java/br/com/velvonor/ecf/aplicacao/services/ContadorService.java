/*
 * CRUD service for accountants that keeps one current accountant in a field used by salvar,
 * excluir and isDirty, plus two helpers that format CPF/CNPJ and phone strings with
 * FormatterHelper masks.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.contador.Contador;
import br.com.velvonor.ecf.dominio.modelo.contador.ContadorRepository;

import java.util.List;

public class ContadorService extends VelvonorService<Contador> {

	private Contador contador;

	@Override
	protected ContadorRepository getRepository() {
		return getInjector().getInstance(ContadorRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(contador);
	}

	public void salvar() {
		getRepository().saveOrUpdate(contador);
	}

	public void excluir() {
		getRepository().delete(contador);
	}

	public Contador find(Long id) {
		return getRepository().find(id);
	}

	public List<Contador> findAll() {
		return getRepository().findAll();
	}

	public Contador getContador() {
		return contador;
	}

	public void setContador(Contador contador) {
		this.contador = contador;
	}

	/**
	 * Removes dots, dashes and slashes, then applies a mask by length: 11 characters give the CPF
	 * pattern and 14 give the CNPJ pattern. Any other length comes back stripped and unformatted.
	 * A null argument throws NullPointerException.
	 */
	public String getCpfCnpjFormatado(String cpfCnpj) {

		String limpo = cpfCnpj.replace(".", "").replace("-", "").replace("/", "");
		int length = limpo.length();
		if (length == 11) // CPF
		{
			return FormatterHelper.formatStringToMask("999.999.999-99", limpo);
		} else if (length == 14) // CNPJ
		{
			return FormatterHelper.formatStringToMask("99.999.999/9999-99", limpo);
		}
		return limpo;
	}

	/**
	 * Only dots, dashes and commas are removed, so "(11)9999-9999" still has its parentheses and
	 * 12 characters and comes back as "(11)99999999". A plain 10-digit number gets the
	 * "(99)9999-9999" mask, and 8 digits get "9999-9999".
	 */
	public String getTelefoneFormatado(String telefone) {
		String tel = telefone.replace(".", "").replace("-", "").replace(",", "");
		int size = tel.length();
		if (size == 8) {
			return FormatterHelper.formatStringToMask("9999-9999", tel);
		} else if (size == 10) {
			return FormatterHelper.formatStringToMask("(99)9999-9999", tel);
		}
		return tel;
	}

}
