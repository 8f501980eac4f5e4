/*
 * Checks a ClienteFornecedor row's CPF/CNPJ, trade name, company name, phone, address, mobile and
 * city name against the search pattern, in that order, and keeps the row at the first match. With
 * an empty term every row passes.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.Viewer;

public class FornecedorFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		
		ClienteFornecedor f = (ClienteFornecedor) element;
		// Dots, dashes and slashes are removed first, so a digits-only search such as "123456"
		// still finds "123.456.789-00".
		if ((f.getCpfCnpj() != null) && f.getCpfCnpj().replace(".", "").replace("-", "").replace("/", "").matches(searchString)) {
			return true;
		}
		// Names are normalized before matching, and blank names are skipped.
		if ((StringUtils.isNotBlank(f.getNomeFantasia())) && FormatterHelper.normalizarString(f.getNomeFantasia()).matches(searchString)) {
			return true;
		}
		if ((f.getRazaoSocial() != null) && (StringUtils.isNotBlank(f.getRazaoSocial())) && FormatterHelper.normalizarString(f.getRazaoSocial()).matches(searchString)) {
			return true;
		}
		if ((f.getTelefone() != null) && f.getTelefone().toLowerCase().matches(searchString)) {
			return true;
		}
		if ((f.getEndereco() != null) && f.getEndereco().toLowerCase().matches(searchString)) {
			return true;
		}
		if ((f.getCelular() != null) && f.getCelular().toLowerCase().matches(searchString)) {
			return true;
		}
		// The city name is tested only when both the municipality and its name are present.
		if ((f.getMunicipio() != null) && f.getMunicipio().getNome() != null && FormatterHelper.normalizarString(f.getMunicipio().getNome()).matches(searchString)) {
			return true;
		}
		return false;
	}

}
