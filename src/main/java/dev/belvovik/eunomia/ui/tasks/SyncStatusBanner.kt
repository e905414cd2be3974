/*
 * Turns a SyncStatus into a banner. UpToDate draws nothing. Syncing draws a caption over a
 * progress bar. The two remaining states pick a title and message that feed one shared tappable
 * card, where the card itself and its retry button both call onClick.
 */
package dev.belvovik.eunomia.ui.tasks

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.belvovik.eunomia.R
import dev.belvovik.eunomia.data.sync.SyncStatus

/** Shows a sync in flight, or the last failure with a retry; nothing while up to date. */
@Composable
fun SyncStatusBanner(status: SyncStatus, onClick: () -> Unit) {
    // Only OfflineQueued and Error reach the destructuring. The other branches return early, so
    // their blocks never yield a pair.
    val (title, message) = when (status) {
        SyncStatus.UpToDate -> return
        // Given no progress value, the bar runs indeterminate.
        SyncStatus.Syncing -> {
            Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
                Text(stringResource(R.string.sync_status_syncing), style = MaterialTheme.typography.bodySmall)
                LinearProgressIndicator(Modifier.fillMaxWidth())
            }
            return
        }
        // Offline and error differ only in their string resources.
        SyncStatus.OfflineQueued -> R.string.sync_status_offline_title to R.string.sync_status_offline_message
        SyncStatus.Error -> R.string.sync_status_error_title to R.string.sync_status_error_message
    }
    // clickable comes after padding in the chain, so the tap area leaves out the outer padding.
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp).clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer),
    ) {
        Row(Modifier.padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f).padding(vertical = 8.dp)) {
                Text(stringResource(title), style = MaterialTheme.typography.titleSmall)
                Text(stringResource(message), style = MaterialTheme.typography.bodySmall)
            }
            TextButton(onClick = onClick) { Text(stringResource(R.string.sync_status_retry)) }
        }
    }
}
