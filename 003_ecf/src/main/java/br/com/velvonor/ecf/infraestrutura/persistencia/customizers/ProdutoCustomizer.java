package br.com.velvonor.ecf.infraestrutura.persistencia.customizers;

import org.eclipse.persistence.config.DescriptorCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.mappings.CollectionMapping;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.ForeignReferenceMapping;

/**
 * Mapping names are looked up as strings. Renaming kitProduto makes the lookup return null, and
 * customize() then fails when the descriptor is set up.
 */
public class ProdutoCustomizer implements DescriptorCustomizer {

	@Override
	public void customize(ClassDescriptor descriptor) throws Exception {
		// Makes remove() on a Produto a soft delete: the row keeps its id and only ativo turns false.
		descriptor.getQueryManager().setDeleteSQLString("update Produto set ativo = false where id = #ID");
		// The rows of its lists (fornecedores, tabelas de preço, adicionais …) stay with it for Reativar:
		// remove() no longer deletes them (orphan removal of a row taken out of a list still does).
		for (DatabaseMapping mapping : descriptor.getMappings()) {
			// Every collection mapping gets the flag, so a list added to Produto later is also
			// kept on remove().
			if (mapping.isCollectionMapping()) {
				((CollectionMapping) mapping).setIsCascadeOnDeleteSetOnDatabase(true);
			}
		}
		// A kit's product keeps its kit (still active) and the kit's itens, as Desativar of the Produtos and Kit lists does.
		((ForeignReferenceMapping) descriptor.getMappingForAttributeName("kitProduto")).setCascadeRemove(false);
	}

}
