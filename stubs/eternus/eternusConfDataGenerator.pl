# Stand-in for the Eternus storage system: eternusConfDataGenerator.pl IP writes the device's configuration as
# <site>_<IP>_snapshot_<yyyyMMddHHmmss>.txt.DONE into the probe's configuration folder. Exits non-zero when it can't.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use EternusDevice;

my ($ip) = @ARGV;
my $device = EternusDevice::answering_device($ip);
my $settings = EternusDevice::settings();
my $file = EternusDevice::probe_folder($ip) . '/' . ($settings->{ConfigFolderName} // 'Configuration')
	. "/$settings->{CustomerName}_${ip}_snapshot_" . EternusDevice::time_stamp('%Y%m%d%H%M%S') . '.txt';
EternusDevice::write_file($file, "StorageModel=$device->{StorageModel}", @{$device->{Conf}});
rename($file, "$file.DONE") or die "$file: $!\n";
