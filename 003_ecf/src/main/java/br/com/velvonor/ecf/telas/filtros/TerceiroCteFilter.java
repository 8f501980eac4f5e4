/*
 * Keeps a TerceiroCte when its rntrc, nome, razaoSocial, cpfCnpj, endereco, inscricaoEstadual or
 * municipality name fully matches searchString as a regular expression.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.TerceiroCte;

import org.eclipse.jface.viewers.Viewer;

public class TerceiroCteFilter extends VelvonorFilter{

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(this.verificarNull())
			return true; 
		
		// Only razaoSocial and inscricaoEstadual are null-checked; rntrc, nome, cpfCnpj, endereco
		// and the municipality are assumed present.
		TerceiroCte terceiro = (TerceiroCte) element;
		// nome and razaoSocial are lowercased and then normalized, with searchString normalized
		// too. The rest compare the raw searchString against lowercased text, except the
		// municipality name, which is not lowercased.
		if(this.searchString != null){
			if(terceiro.getRntrc().toLowerCase().matches(searchString)){
				return true; 
			}else if(FormatterHelper.normalizarString(terceiro.getNome().toLowerCase()).matches(FormatterHelper.normalizarString(searchString))){
				return true;
			} else if (terceiro.getRazaoSocial() != null && 
					FormatterHelper.normalizarString(terceiro.getRazaoSocial().toLowerCase()).matches(FormatterHelper.normalizarString(searchString))) {
				
				return true;
				
			}else if(terceiro.getCpfCnpj().toLowerCase().matches(searchString)){
				return true;
			}else if(terceiro.getEndereco().toLowerCase().matches(searchString)){
				return true;
			}else if(terceiro.getInscricaoEstadual() != null && terceiro.getInscricaoEstadual().toLowerCase().matches(searchString)){
				return true;
			}else if(terceiro.getMunicipio().getNome().matches(searchString)){
				return true;
			}
		}
		
		return false;
	}

}
